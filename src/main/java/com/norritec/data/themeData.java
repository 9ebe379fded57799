/*
 * Holds the display theme, which is one of three preset colour schemes or a custom pair of colour
 * strings, and returns the text and background colours that go with it. The theme is stored as an
 * index from 0 to 3 in two places: the private "pref" SharedPreferences (loadPref, savePref) and a
 * Parcel (writeToParcel and the Parcel constructor). All these paths must keep the same mapping
 * from index to enum value. The two colour fields are only returned for the custom theme; for the
 * presets the getters return fixed colours.
 */
package com.norritec.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class themeData implements Parcelable {

    /**
     * Colour strings used only when theme is THEME_TYPE_CUSTOM. They are still saved and loaded
     * for every theme, so custom colours survive a switch to a preset and back.
     */
    String textColor = "";
    String backgroundColor = "";

    public static final Parcelable.Creator<themeData> CREATOR = new Parcelable.Creator<themeData>() {
        public themeData createFromParcel(Parcel in) {
            return new themeData(in);
        }

        public themeData[] newArray(int size) {
            return new themeData[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: text colour, background colour,
     * then the theme index. Index 0 to 3 maps to the enum in declaration order. Any other value
     * leaves theme unassigned, whereas the no-argument constructor starts at the default theme.
     */
    public themeData(Parcel in) {
        textColor = in.readString();
        backgroundColor = in.readString();
        int idx = in.readInt();
        switch (idx) {
            case 0:
                theme = ThemeType.THEME_TYPE_DEFAULT;
                break;

            case 1:
                theme = ThemeType.THEME_TYPE_BLACK;
                break;

            case 2:
                theme = ThemeType.THEME_TYPE_WHITE;
                break;

            case 3:
                theme = ThemeType.THEME_TYPE_CUSTOM;
                break;
        }
    }

    /**
     * Declaration order matches the index used in preferences and parcels: DEFAULT 0, BLACK 1,
     * WHITE 2, CUSTOM 3.
     */
    public enum ThemeType {
        THEME_TYPE_DEFAULT,
        THEME_TYPE_BLACK,
        THEME_TYPE_WHITE,
        THEME_TYPE_CUSTOM
    }

    ThemeType theme;

    //***************************************************************
    //*
    //* getBackgroundColor
    //*
    //***************************************************************
    public String getBackgroundColor() {
        // Each preset has a fixed colour, and only the custom theme returns the stored
        // backgroundColor. For example, theme BLACK with backgroundColor "#123456" still yields
        // "#000000".
        String s = "";
        switch(theme) {
            case THEME_TYPE_DEFAULT:
                s = "#FFFFE0";
                break;
            case THEME_TYPE_BLACK:
                s = "#000000";
                break;
            case THEME_TYPE_WHITE:
                s = "#FFFFFF";
                break;
            case THEME_TYPE_CUSTOM:
                s = backgroundColor;
                break;

        }
        return s;
    }

    //***************************************************************
    //*
    //* getTextColor
    //*
    //***************************************************************
    public String getTextColor() {
        // Pairs with getBackgroundColor: the black preset gets "#FFFFFF" text, the default and
        // white presets get "#000000", and custom returns textColor.
        String s = "";
        switch(theme) {
            case THEME_TYPE_DEFAULT:
                s = "#000000";
                break;
            case THEME_TYPE_BLACK:
                s = "#FFFFFF";
                break;
            case THEME_TYPE_WHITE:
                s = "#000000";
                break;
            case THEME_TYPE_CUSTOM:
                s = textColor;
                break;
        }
        return s;
    }

    public themeData() {
        theme = ThemeType.THEME_TYPE_DEFAULT;
    }

    public void setThemeIndex(int index) {
        // Out-of-range indexes are ignored and the current theme stays, so setThemeIndex(7) after
        // setThemeIndex(1) leaves the black theme.
        if ((index < 0) || (index > 3)) return;
        if (index == 0) theme = ThemeType.THEME_TYPE_DEFAULT;
        else if (index == 1) theme = ThemeType.THEME_TYPE_BLACK;
        else if (index == 2) theme = ThemeType.THEME_TYPE_WHITE;
        else if (index == 3) theme = ThemeType.THEME_TYPE_CUSTOM;
    }

    /**
     * Inverse of setThemeIndex; savePref stores this number under "ThemeIndex".
     */
    public int getThemeIndex() {
        int index = 0;
        switch (theme) {
            case THEME_TYPE_DEFAULT:
                index = 0;
                break;

            case THEME_TYPE_BLACK:
                index = 1;
                break;

            case THEME_TYPE_WHITE:
                index = 2;
                break;

            case THEME_TYPE_CUSTOM:
                index = 3;
                break;
        }
        return index;
    }

    public void loadPref(Context context) {
        SharedPreferences settings = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Missing keys fall back to index 0 and to the colours the default theme's getters return.
        int i = settings.getInt("ThemeIndex", 0);
        // The theme is set from the stored index, but both colours are read whatever the theme is,
        // so custom colours stay in memory even while a preset is active.
        setThemeIndex(i);
        textColor = settings.getString("TextColor", "#000000");
        backgroundColor = settings.getString("BackgroundColor", "#FFFFE0");
        Log.v("gpslogger_app", "GetPref : Theme=" + i + " textColor=" + textColor + " bg=" + backgroundColor);
    }

    /**
     * Compares its two arguments only and ignores this. The theme and both colour strings must all
     * match, so two black themes with different stored custom colours count as different.
     */
    public boolean isSameTheme(themeData a, themeData b) {
        return ((a.theme == b.theme) && (a.textColor.equals(b.textColor)) && (a.backgroundColor.equals(b.backgroundColor)));
    }

    public void setCustomColors(String fg, String bg) {
        // Colours change only while the theme is custom, so a caller must call setThemeIndex(3)
        // first; on any other theme the call does nothing.
        if (theme != ThemeType.THEME_TYPE_CUSTOM) return;
        textColor = fg;
        backgroundColor = bg;
    }

    public void savePref(Context ctx) {
        // load current preference theme. compare with new theme.
        themeData dOld = new themeData();
        // Reads what is stored now into a separate object, so the write below is skipped when
        // nothing has changed.
        dOld.loadPref(ctx);
        if (isSameTheme(this, dOld)) {
            Log.v("gpslogger_app", "Same theme data. do not save");
            return;
        }

        int i = getThemeIndex();
        SharedPreferences settings = ctx.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // All three keys go into one edit and one synchronous commit, so they are stored together.
        settings.edit().putInt("ThemeIndex", i)
                .putString("TextColor", textColor)
                .putString("BackgroundColor", backgroundColor)
                .commit();
        Log.v("gpslogger_app", "SetPref : Theme=" + i + " textColor=" + textColor + " bg=" + backgroundColor);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes text colour, background colour, then the theme index as an int. The Parcel
        // constructor reads in this same order, so both must change together.
        dest.writeString(textColor);
        dest.writeString(backgroundColor);
        int idx = 0;
        switch (theme) {
            case THEME_TYPE_DEFAULT:
                idx = 0;
                break;

            case THEME_TYPE_BLACK:
                idx = 1;
                break;

            case THEME_TYPE_WHITE:
                idx = 2;
                break;

            case THEME_TYPE_CUSTOM:
                idx = 3;
                break;
        }
        dest.writeInt(idx);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

}
