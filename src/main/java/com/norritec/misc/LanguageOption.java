/*
 * Lists the languages the app offers and turns the stored choice into a Locale. getLanguageOptions
 * builds a fixed, ordered list in which position 0 stands for the system language. getLocale reads
 * the saved index from PreferenceData and looks it up in that list; for index 0 it instead matches
 * the application's locale against the list. Chinese is the only language that carries a region,
 * so it resolves to zh with tw or cn, while every other choice yields a language-only Locale.
 */
package com.norritec.misc;

import android.app.Activity;
import android.content.Context;

import com.norritec.act_about.PreferenceData;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageOption {
    public String languageCode;
    public String countryCode;


    public LanguageOption(String languageName, String languageCode, String countryCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

    static public ArrayList<LanguageOption> getLanguageOptions(Context ctx) {
        ArrayList<LanguageOption> list = new ArrayList<LanguageOption>();
        // The list order defines the saved index. There are 21 entries, with entry 0 as the system
        // choice with empty codes. A stored index must stay within 0..20, and inserting an entry
        // moves every later index.
        list.add(new LanguageOption(ctx.getString(R.string.LANG_SYSTEM), "", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_EN), "en", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_DE), "de", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_FR), "fr", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_IT), "it", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_ES), "es", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_PT), "pt", ""));

        //chinese
        list.add(new LanguageOption(ctx.getString(R.string.LANG_TW), "zh", "tw"));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_CN), "zh", "cn"));

        list.add(new LanguageOption(ctx.getString(R.string.LANG_JA), "ja", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_KO), "ko", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_RU), "ru", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_TH), "th", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_VI), "vi", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_MS), "ms", ""));

        //Nordic
        list.add(new LanguageOption(ctx.getString(R.string.LANG_FI), "fi", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_NO), "no", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_SV), "sv", ""));

        // other
        list.add(new LanguageOption(ctx.getString(R.string.LANG_IN), "in", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_NL), "nl", ""));
        list.add(new LanguageOption(ctx.getString(R.string.LANG_PL), "pl", ""));


        return list;

    }

    /***
     * Get actual locale from the selected language option. If the selected index is 0 (system),
     * derive the locale from the app's locale.
     * @param ctx context
     * @param act activity whose application holds the system locale
     * @return locale to use
     */
    static public Locale getLocale(Context ctx, Activity act) {
        Locale ret;
        ArrayList<LanguageOption> languageOptions = getLanguageOptions(ctx);
        Myapp app = (Myapp) act.getApplication();

        int i = new PreferenceData(ctx).getLocaleIndex();
        if (0 == i)   //android locale
        {
            String language_code = app.locale.getLanguage();
            int index = -1;
            // The loop does not break, so the last match wins. For "zh" that is the "cn" entry,
            // which is harmless because only its language code is used next.
            for (int k = 0; k < languageOptions.size(); k++) {
                if (language_code.compareToIgnoreCase(languageOptions.get(k).languageCode) == 0) {
                    index = k;
                }
            }
            // For example, a system locale of "ar" matches no entry and falls back to English.
            if (index == -1) {
                ret = new Locale("en");        //language code not found, default english
            } else {
                language_code = languageOptions.get(index).languageCode;
                if (language_code.compareToIgnoreCase("zh") == 0) {
                    language_code = "zh";
                    String country_code = app.locale.getCountry();
                    // HK, MO and TW map to "tw" and every other region maps to "cn": zh_HK gives
                    // Locale("zh","tw"), and zh_SG gives Locale("zh","cn").
                    if (
                            (country_code.compareToIgnoreCase("HK") == 0) ||
                                    (country_code.compareToIgnoreCase("MO") == 0) ||
                                    (country_code.compareToIgnoreCase("TW") == 0)
                    ) {
                        country_code = "tw";
                    } else {
                        country_code = "cn";
                    }
                    ret = new Locale(language_code, country_code);


                } else {
                    // For example, de_AT gives Locale("de"), so the region is dropped.
                    ret = new Locale(language_code);
                }

            }
        } else {
            // An explicit choice is used as listed: index 8 gives Locale("zh","cn"), and index 2
            // gives Locale("de").
            LanguageOption option = languageOptions.get(i);
            String language_code = option.languageCode;
            if (language_code.compareToIgnoreCase("zh") == 0) {
                ret = new Locale(language_code, option.countryCode);
            } else {
                ret = new Locale(language_code);
            }

        }
        return ret;
    }

}
