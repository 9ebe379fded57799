/*
 * Gives every screen that extends it the saved language, by changing the base context before the
 * activity is attached.
 */
package com.norritec.gpsloggerlite;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.norritec.act_about.PreferenceData;

/**
 * Base of the app's screens. The language the user saved (PreferenceData, "PREF_LOCALE2") is
 * applied before the screen's views are made, so every screen opens in that language.
 */
public class MyLangCompat extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before super.attachBaseContext so the locale is in place when the activity takes
        // its context; the cast needs the application object to be Myapp.
        new PreferenceData(newBase).applyLocale(newBase, (Myapp) newBase.getApplicationContext());
        super.attachBaseContext(newBase);
    }
}
