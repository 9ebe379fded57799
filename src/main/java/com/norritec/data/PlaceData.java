/*
 * A holder for one place, with a comparator to list places alphabetically; the no-argument form
 * starts unsaved with an empty name.
 */
package com.norritec.data;

import java.util.Comparator;

/**
 * One row of table place: id (-1 = not stored yet) and the place name.
 */
public class PlaceData {
    public long id;
    public String name;

    public PlaceData() {
        id = -1;
        name = "";
    }

    public PlaceData(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * sort places by name, ignoring case
     */
    public static class SortComparator implements Comparator<PlaceData> {
        @Override
        public int compare(PlaceData a, PlaceData b) {
            // Names must not be null here.
            return a.name.compareToIgnoreCase(b.name);
        }
    }
}
