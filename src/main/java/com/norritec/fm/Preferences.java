/*
 * Reads and writes the file list's sort settings in the private "pref" shared preferences, one
 * getter and one setter per key.
 */
package com.norritec.fm;

import android.content.Context;

/**
 * The file list's sort order, kept in the shared "pref" file: the sort spinner position (0 name,
 * 1 type, 2 size, 3 date) and the ascending flag.
 */
public class Preferences {

    public static boolean getAscending(Context ctx) {
        // Ascending is the default until the user changes it.
        return ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("fm_SortAscending", true);
    }

    public static void setAscending(Context ctx, boolean value) {
        // commit() writes synchronously and returns whether it was stored; that result is dropped
        // here.
        ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("fm_SortAscending", value).commit();
    }

    public static int getSortPosition(Context ctx) {
        // Position 0 is used until a value has been saved.
        return ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("fm_SortPosition", 0);
    }

    public static void setSortPosition(Context ctx, int value) {
        ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("fm_SortPosition", value).commit();
    }
}
