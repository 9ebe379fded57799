/*
 * Pairs a name, fixed at construction, with an on/off flag that callers can read and change later
 * through the setter.
 */
package com.norritec.data;

/**
 * A named boolean flag
 */
public class NamedFlag {
    private String name;
    private boolean enabled;

    public NamedFlag(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
