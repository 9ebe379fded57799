/*
 * A plain holder for one sport type, with a comparator to list types alphabetically.
 */
package com.norritec.data;

import java.util.Comparator;

/**
 * One row of table activity: id (-1 = not stored yet) and the sport type name.
 */
public class ActivityTypeData {
    public long id;
    public String name;

    public ActivityTypeData(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * sort sport types by name, ignoring case
     */
    public static class SortComparator implements Comparator<ActivityTypeData> {
        @Override
        public int compare(ActivityTypeData a, ActivityTypeData b) {
            // Names must not be null; names that differ only in case sort as equal.
            return a.name.compareToIgnoreCase(b.name);
        }
    }
}
