/*
 * Holds one format name and its tick state, changed through setChecked.
 */
package com.norritec.data;

/**
 * One row of the export list: a file format and whether it is ticked.
 */
public class ExportItem {
    public String name;
    boolean checked;

    public ExportItem(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
