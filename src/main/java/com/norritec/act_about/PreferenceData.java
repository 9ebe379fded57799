/*
 * Keeps the chosen language as an index from 0 to 20 and loads and saves it under PREF_LOCALE2 in
 * private shared preferences. It also turns the index into a Locale, a display name or a short
 * code. Index 0 means the system language, taken from the locale held by the Myapp application
 * object. The index can travel between components as a Parcelable that holds only that int. The
 * arrays and switches below share one order, so they must change together.
 */
package com.norritec.act_about;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import java.util.Locale;

public class PreferenceData implements Parcelable {
    int localeIndex;
    public static String logTag = "gpslogger_app";

    /**
     * Starts from the stored index, or 0 if nothing has been saved.
     */
    public PreferenceData(Context context) {
        loadLocale(context);
    }

    /**
     * Reads the single int that writeToParcel writes.
     */
    public PreferenceData(Parcel in) {
        localeIndex = in.readInt();
    }

    public static final Creator<PreferenceData> CREATOR = new Creator<PreferenceData>() {
        @Override
        public PreferenceData createFromParcel(Parcel in) {
            return new PreferenceData(in);
        }

        @Override
        public PreferenceData[] newArray(int size) {
            return new PreferenceData[size];
        }
    };

    /**
     * From API 24 the configuration holds a locale list, and its first entry is the primary
     * locale. Older versions only have the single locale field.
     */
    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = context.getResources().getConfiguration();
            LocaleList localeList = configuration.getLocales();
            Locale locale = localeList.get(0);
            return locale;
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    public void applyLocale(Context context, Myapp myapp) {
        // lang and area are parallel arrays indexed by localeIndex. For example, index 7 gives zh
        // with TW and index 8 gives zh with CN. An index outside 0 to 20 throws an
        // ArrayIndexOutOfBoundsException here.
        String[] lang = {"", "en", "de", "fr", "it", "es", "pt", "zh", "zh", "ja", "ko", "ru", "th", "vi", "ms", "fi", "no", "sv", "in", "nl", "pl"};
        String[] area = {"", "US", "DE", "FR", "IT", "ES", "PT", "TW", "CN", "", "", "", "TH", "VI", "MS", "", "", "", "", "", ""};
        Resources res = context.getResources();

        Locale locale;
        if (localeIndex == 0) {
            locale = myapp.locale;
        } else {
            locale = new Locale(lang[localeIndex], area[localeIndex]);
        }
        // Sets both the JVM default and the resources configuration. Number formatting and
        // resource lookups through this context then use the new locale.
        Locale.setDefault(locale);

        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public void loadLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        localeIndex = prefs.getInt("PREF_LOCALE2", 0);
    }

    public void saveLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREF_LOCALE2", localeIndex);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();

    }

    /**
     * locale_id must be 0 to 20, or the array access throws. The names come from the current
     * resources, so they appear in whatever language is active.
     */
    public String getLanguageName(Context ctx, int locale_id) {
        String[] str = {ctx.getString(R.string.LANG_SYSTEM),
                ctx.getString(R.string.LANG_EN),
                ctx.getString(R.string.LANG_DE), ctx.getString(R.string.LANG_FR), ctx.getString(R.string.LANG_IT),
                ctx.getString(R.string.LANG_ES), ctx.getString(R.string.LANG_PT),
                ctx.getString(R.string.LANG_TW), ctx.getString(R.string.LANG_CN),
                ctx.getString(R.string.LANG_JA), ctx.getString(R.string.LANG_KO), ctx.getString(R.string.LANG_RU),
                ctx.getString(R.string.LANG_TH), ctx.getString(R.string.LANG_VI), ctx.getString(R.string.LANG_MS),
                ctx.getString(R.string.LANG_FI), ctx.getString(R.string.LANG_NO), ctx.getString(R.string.LANG_SV),
                ctx.getString(R.string.LANG_IN), ctx.getString(R.string.LANG_NL), ctx.getString(R.string.LANG_PL)
        };
        return str[locale_id];
    }

    /**
     * Builds a new PreferenceData to read the saved index, then maps it to a short code. Chinese
     * gives tw or cn rather than zh.
     */
    public static String getLanguageCode(Context context) {
        String mName = "en";
        PreferenceData pdata = new PreferenceData(context);
        int index = pdata.getLocaleIndex();
        // For the system choice, zh with country TW or HK becomes tw, and any other zh becomes cn.
        // Every other language is its lowercase code; for example, fr_CA gives fr.
        if (index == 0) {
            //get from system
            Myapp myapplication = (Myapp) context.getApplicationContext();
            Locale locale = myapplication.locale;
            Log.d(logTag, "get_locale_country: country=");
            String language = locale.getLanguage();
            String country = locale.getCountry();
            if (language.compareToIgnoreCase("zh") == 0) {
                if (country.compareToIgnoreCase("tw") == 0 || country.compareToIgnoreCase("hk") == 0) {
                    language = "tw";
                } else {
                    language = "cn";
                }
            }
            mName = language.toLowerCase();
        } else {
            // An index above 20 matches no case, so the en default is kept.
            switch (index) {
                case 1:
                    mName = "en";
                    break;
                case 2:
                    mName = "de";
                    break;

                case 3:
                    mName = "fr";
                    break;

                case 4:
                    mName = "it";
                    break;
                case 5:
                    mName = "es";
                    break;

                case 6:
                    mName = "pt";
                    break;
                case 7:
                    mName = "tw";
                    break;
                case 8:
                    mName = "cn";
                    break;
                case 9:
                    mName = "ja";
                    break;

                case 10:
                    mName = "ko";
                    break;

                case 11:
                    mName = "ru";
                    break;
                case 12:
                    mName = "th";
                    break;
                case 13:
                    mName = "vi";
                    break;

                case 14:
                    mName = "ms";
                    break;
                case 15:
                    mName = "fi";
                    break;
                case 16:
                    mName = "no";
                    break;

                case 17:
                    mName = "sv";
                    break;

                case 18:
                    mName = "in";
                    break;
                case 19:
                    mName = "nl";
                    break;
                case 20:
                    mName = "pl";
                    break;
            }
        }
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only localeIndex is written. The Parcel constructor reads it back.
        dest.writeInt(localeIndex);
    }

    public int getLocaleIndex() {
        return localeIndex;
    }
}
