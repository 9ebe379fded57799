/*
 * Provides typed getters and setters for a few app settings kept in the private SharedPreferences
 * file "pref", the same file LocaleManager and PrivacyPolicyPrefs use. Each getter supplies its
 * own default when its key is missing. Each setter writes one key and commits it right away.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    static public boolean isLogNmeaEnabled(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // An unset key reads as false; the same holds for RateApp below.
        boolean log_nmea_enabled = pref.getBoolean("LogNMEA", false);
        return log_nmea_enabled;
    }

    static public boolean hasRatedApp(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        boolean rate = pref.getBoolean("RateApp", false);
        return rate;
    }

    public static int getShowHideItems(Context ctx) {
        int ret;

        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // default show_hide_items = 0x000000a9;
        ret = pref.getInt("ShowHideItems", 0x000000a9);
        return ret;
    }

    public static int getTimeInterval(Context ctx) {
        int ret;

        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // default log_time_interval  = 1
        ret = pref.getInt("TimeInterval", 1);
        return ret;

    }

    public static int getLaunchCount(Context ctx) {
        int ret;

        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Returns 1 rather than 0 when the key has never been written.
        ret = pref.getInt("LaunchCount", 1);
        return ret;
    }

    public static void setLogNmea(Context ctx, boolean value) {
        // commit() writes synchronously on the calling thread, and its boolean result is not
        // checked; every setter here does the same.
        ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("LogNMEA", value).commit();
    }

    public static void setRateApp(Context ctx, boolean value) {
        ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("RateApp", value).commit();
    }

    public static void setShowHideItems(Context ctx, int value) {
        ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("ShowHideItems", value).commit();
    }

    public static void setTimeInterval(Context ctx, int value) {
        ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("TimeInterval", value).commit();
    }

    public static void setLaunchCount(Context ctx, int value) {
        ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("LaunchCount", value).commit();
    }
}
