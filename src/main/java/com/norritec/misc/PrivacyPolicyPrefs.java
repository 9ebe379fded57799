/*
 * Keeps a "show_privacy_policy" flag in the "pref" preferences that reads true until
 * disablePrivacyPolicy writes false; nothing here sets it back to true.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacyPolicyPrefs {
    static public boolean shouldShowPrivacyPolicy(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);

        return pref.getBoolean("show_privacy_policy", true);
    }

    static public void disablePrivacyPolicy(Context ctx) {
        ctx.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("show_privacy_policy", false).commit();
    }
}
