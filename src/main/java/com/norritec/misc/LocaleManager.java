/*
 * Applies a language and region to the app's resources and saves them under "lang" and "region" in
 * the "pref" preferences. setLocale changes the JVM default locale, then updates the Resources
 * configuration, then calls saveLanguage, so the saved values follow what was just applied.
 */
package com.norritec.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleManager {
    private Context appContext;
    private SharedPreferences prefs;

    public LocaleManager(Context app) {
        appContext = app;
        prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    public void saveLanguage(String lang, String country) {
        final SharedPreferences.Editor edt = prefs.edit();
        edt.putString("lang", lang);
        edt.putString("region", country);
        edt.commit();
    }

    public void setLocale(String language, String country) {
        Locale locale = null;

        locale = new Locale(language, country);
        Locale.setDefault(locale);
        final Resources resources = appContext.getResources();
        final Configuration config = resources.getConfiguration();
        // The configuration object from getResources is changed in place and takes effect through
        // updateConfiguration.
        config.locale = locale;

        resources.updateConfiguration(config, resources.getDisplayMetrics());
        saveLanguage(language, country);
    }

}
