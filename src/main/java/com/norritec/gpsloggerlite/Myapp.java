/*
 * Keeps the app-wide logger settings (unit and coordinate formats, map type, export mask, logging
 * interval, display toggles, theme) in the Application object and moves them between fields,
 * SharedPreferences, a Bundle and a Parcel. onCreate sets defaults, creates the share folders
 * under the app's files directory and starts the Maps SDK; loadPreferences then replaces the
 * defaults from storage and savePreferences writes them back. Enum values travel as ordinals in
 * the Bundle, the Parcel and the "MapType" preference, while unit and coordinate formats go to
 * preferences by name. The initialized flag records whether markInitialized has been called.
 */
package com.norritec.gpsloggerlite;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.norritec.act_about.PreferenceData;
import com.norritec.data.GPSShowItemsData;
import com.norritec.data.themeData;
import com.norritec.misc.AppPreferences;
import com.norritec.misc.FileHelper;

import java.io.File;
import java.util.Locale;

public class Myapp extends Application implements Parcelable,OnMapsSdkInitializedCallback {
    /**
     * Declaration order matters for all three enums: ordinals 0, 1 and 2 are what bundles, parcels
     * and the MapType preference store, so reordering constants changes the meaning of saved data.
     */
    public enum UnitFormat {
        METRIC,
        IMPERIAL,
        NAUTICAL
    }

    public enum LatLngFormat {
        FORMAT_DEG,
        FORMAT_MIN,
        FORMAT_SEC
    }

    public enum MapType {
        MAP_NORMAL,
        MAP_TERRAIN,
        MAP_SATELLITE
    }

    /**
     * The Application is its own Context; the field initializer also sets it for instances built
     * by the Parcel constructor, which never run onCreate.
     */
    Context context = this;
    /**
     * False until markInitialized; nothing here sets it back.
     */
    boolean initialized;

    public Locale locale;

    private UnitFormat unitFormat;
    private LatLngFormat latLngFormat;
    private MapType mapType;
    /**
     * Bit mask of export formats; loadPreferences defaults it to 1 when the key is absent.
     */
    private byte saveFileType;
    /**
     * Persisted through AppPreferences rather than directly in the "pref" file.
     */
    private int showHideFlags;
    private int timeInterval;
    private boolean logNmea;
    /**
     * Not written to preferences; only the Bundle and the Parcel carry it.
     */
    String defaultPathname = "";

    public GPSShowItemsData showItemsData;

    public themeData theme;
    public boolean googleMapLock = true;
    public boolean chartLock = true;
    public boolean createThumbnailOnSaving = true;
    public boolean removeExif;
    public boolean debugSessionTmpDb;
    /**
     * Stored and restored as a plain int with no range check here.
     */
    public int distanceIntervalIndex;
    public boolean showAccuracy, onScreenLogging;

    public Myapp() {
    }

    public String getAppFilesDirPath() {
        File fp = context.getFilesDir();
        // getFilesDir can return null; the empty result then turns the share paths into "/share"
        // and "/share/temp".
        if (fp == null) {
            return "";
        } else {
            return fp.getAbsolutePath();
        }
    }


    public boolean isNotInitialized() {
        return !initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void saveToBundle(Bundle savedInstanceState) {
        // Enums go in as ordinals and booleans as 1 or 0, under the keys restoreFromBundle reads.
        // debugSessionTmpDb, showAccuracy and onScreenLogging are not written, so a restore keeps
        // their current values.
        savedInstanceState.putInt("eunitFormat", unitFormat.ordinal());
        savedInstanceState.putInt("elatlngFormat", latLngFormat.ordinal());
        savedInstanceState.putInt("mapFormat", mapType.ordinal());
        savedInstanceState.putInt("byteSaveFileFormat", saveFileType);
        savedInstanceState.putInt("showHideByte", showHideFlags);
        savedInstanceState.putInt("m_timeInterval", timeInterval);
        savedInstanceState.putInt("bLogNMEA", logNmea ? 1 : 0);
        savedInstanceState.putString("strDefaultPathname", defaultPathname);
        // showItemsData and theme are Parcelable and are stored whole.
        savedInstanceState.putParcelable("Itemsdata", showItemsData);
        savedInstanceState.putParcelable("theme", theme);
        savedInstanceState.putInt("bGoogleMapLock", googleMapLock ? 1 : 0);
        savedInstanceState.putInt("bChartLock", chartLock ? 1 : 0);
        savedInstanceState.putInt("bCreateThumbnailOnSaving", createThumbnailOnSaving ? 1 : 0);
        savedInstanceState.putInt("b_removeEXIF", removeExif ? 1 : 0);
        savedInstanceState.putInt("m_distance_interval_index", distanceIntervalIndex);
    }

    public void markInitialized() {
        initialized = true;
    }

    public int getTimeInterval() {
        return timeInterval;
    }

    public boolean isLogNmea() {
        return logNmea;
    }

    public int getMapTypeIndex() {
        return mapType.ordinal();
    }

    public byte getSaveFileType() {
        return saveFileType;
    }

    public int getShowHideFlags() {
        return showHideFlags;
    }

    public LatLngFormat getLatLngFormat() {
        return latLngFormat;
    }

    public UnitFormat getUnitFormat() {
        return unitFormat;
    }

    public boolean isImperial() {
        return unitFormat == UnitFormat.IMPERIAL;
    }

    public boolean isMetric() {
        return unitFormat == UnitFormat.METRIC;
    }

    //------------------------ preferences ----------------------------------------------------

    public void loadPreferences() {
        // Needs onCreate to have run first, since showItemsData and theme are created there and
        // filled below. Keys and defaults match those savePreferences writes.
        SharedPreferences preferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String latlng_format_str = preferences.getString("LatLngFormat", "FORMAT_DEG");
        // An unknown string leaves latLngFormat at its previous value.
        if (latlng_format_str.equals("FORMAT_DEG")) latLngFormat = LatLngFormat.FORMAT_DEG;
        else if (latlng_format_str.equals("FORMAT_MIN")) latLngFormat = LatLngFormat.FORMAT_MIN;
        else if (latlng_format_str.equals("FORMAT_SEC")) latLngFormat = LatLngFormat.FORMAT_SEC;

        String strUnit = preferences.getString("unitFormat", "METRIC");
        // Any string other than METRIC or IMPERIAL becomes NAUTICAL.
        if (strUnit.equals("METRIC")) unitFormat = UnitFormat.METRIC;
        else if (strUnit.equals("IMPERIAL")) unitFormat = UnitFormat.IMPERIAL;
        else unitFormat = UnitFormat.NAUTICAL;

        // The cast keeps the low 8 bits of the stored int.
        saveFileType = (byte) preferences.getInt("SaveFileType", 1);

        showHideFlags = AppPreferences.getShowHideItems(context);
        timeInterval = AppPreferences.getTimeInterval(context);
        logNmea = AppPreferences.isLogNmeaEnabled(context);
        showItemsData.loadFromPreferences(context);
        theme.loadPref(context);
        // A stored value outside 0..2 leaves mapType unchanged, unlike setMapType, which falls
        // back to MAP_NORMAL.
        switch (preferences.getInt("MapType", 0)) {
            case 0:
                mapType = MapType.MAP_NORMAL;
                break;
            case 1:
                mapType = MapType.MAP_TERRAIN;
                break;
            case 2:
                mapType = MapType.MAP_SATELLITE;
                break;
        }
        // Missing keys give false for both lock flags, although the field initializers start them
        // at true.
        googleMapLock = preferences.getBoolean("bGoogleMapLock", false);
        chartLock = preferences.getBoolean("bChartLock", false);
        createThumbnailOnSaving = preferences.getBoolean("bCreateThumbnailOnSaving", true);
        removeExif = preferences.getBoolean("b_removeEXIF", false);
        debugSessionTmpDb = preferences.getBoolean("b_debugSessionTmpDB", false);
        distanceIntervalIndex = preferences.getInt("m_distance_interval_index", 0);
        showAccuracy = preferences.getBoolean("b_showAccuracy", true);
        onScreenLogging = preferences.getBoolean("bOnScreenLogging", true);
    }

    public void restoreFromBundle(Bundle savedInstanceState) {
        int v = savedInstanceState.getInt("eunitFormat");
        // Any value other than 0 or 1 maps to the last constant; a missing key reads as 0, so
        // METRIC, DEG and NORMAL.
        if (v == 0) {
            unitFormat = UnitFormat.METRIC;
        } else if (v == 1) {
            unitFormat = UnitFormat.IMPERIAL;
        } else {
            unitFormat = UnitFormat.NAUTICAL;
        }

        v = savedInstanceState.getInt("elatlngFormat");
        if (v == 0) {
            latLngFormat = LatLngFormat.FORMAT_DEG;
        } else if (v == 1) {
            latLngFormat = LatLngFormat.FORMAT_MIN;
        } else {
            latLngFormat = LatLngFormat.FORMAT_SEC;
        }

        v = savedInstanceState.getInt("mapFormat");
        if (v == 0) {
            mapType = MapType.MAP_NORMAL;
        } else if (v == 1) {
            mapType = MapType.MAP_TERRAIN;
        } else {
            mapType = MapType.MAP_SATELLITE;
        }

        // saveToBundle put the byte as an int; the cast narrows it back.
        saveFileType = (byte) savedInstanceState.getInt("byteSaveFileFormat");
        showHideFlags = savedInstanceState.getInt("showHideByte");
        timeInterval = savedInstanceState.getInt("m_timeInterval");
        logNmea = (savedInstanceState.getInt("bLogNMEA") == 1);

        defaultPathname = savedInstanceState.getString("strDefaultPathname");
        // Replaces the objects built in onCreate with the restored ones.
        showItemsData = savedInstanceState.getParcelable("Itemsdata");
        this.theme = savedInstanceState.getParcelable("theme");
        this.googleMapLock = (savedInstanceState.getInt("bGoogleMapLock") == 1);
        this.chartLock = (savedInstanceState.getInt("bChartLock") == 1);
        this.createThumbnailOnSaving = (savedInstanceState.getInt("bCreateThumbnailOnSaving") == 1);
        this.removeExif = (savedInstanceState.getInt("b_removeEXIF") == 1);
        distanceIntervalIndex = savedInstanceState.getInt("m_distance_interval_index");
    }


    //------------------------ preferences ----------------------------------------------------
    public void savePreferences(Activity activity, Context context) {
        // Same "pref" file name as loadPreferences, so both sides use one preferences file.
        SharedPreferences preferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // The initial "FORMAT_SEC" and "NAUTICAL" values cover a null field.
        String latlng_format_str = "FORMAT_SEC";
        if (latLngFormat == LatLngFormat.FORMAT_DEG) latlng_format_str = "FORMAT_DEG";
        else if (latLngFormat == LatLngFormat.FORMAT_MIN) latlng_format_str = "FORMAT_MIN";
        else if (latLngFormat == LatLngFormat.FORMAT_SEC) latlng_format_str = "FORMAT_SEC";

        String strUnit = "NAUTICAL";
        if (unitFormat == UnitFormat.METRIC) strUnit = "METRIC";
        else if (unitFormat == UnitFormat.IMPERIAL) strUnit = "IMPERIAL";
        else strUnit = "NAUTICAL";

        // Each commit writes synchronously on the calling thread; this method makes three separate
        // commits.
        preferences.edit().putString("LatLngFormat", latlng_format_str).putString("unitFormat", strUnit).putInt("SaveFileType", saveFileType).commit();

        AppPreferences.setShowHideItems(context, showHideFlags);
        AppPreferences.setTimeInterval(context, timeInterval);
        AppPreferences.setLogNmea(context, logNmea);
        showItemsData.saveToPreferences(context);
        theme.savePref(context);
        // Stored as an ordinal and decoded again by the switch in loadPreferences.
        preferences.edit().putInt("MapType", mapType.ordinal()).commit();
        preferences.edit().putBoolean("bGoogleMapLock", googleMapLock).putBoolean("bChartLock", chartLock).putBoolean("bCreateThumbnailOnSaving", createThumbnailOnSaving).putBoolean("b_removeEXIF", removeExif).putBoolean("b_debugSessionTmpDB", debugSessionTmpDb).putInt("m_distance_interval_index", distanceIntervalIndex).putBoolean("b_showAccuracy", showAccuracy).putBoolean("bOnScreenLogging", onScreenLogging).commit();

    }

    /**
     * Keeps the chosen export formats (bit mask) under "SaveFileType" without rewriting the other
     * settings.
     */
    public void saveExportFlag(byte flag) {
        setSaveFileType(flag);
        // Same file and key loadPreferences reads, so the next load sees this mask.
        getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putInt("SaveFileType", saveFileType).commit();
    }

    public void saveDistanceInterval(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // Writes only this one key, leaving every other setting in the file as it was.
        preferences.edit().putInt("m_distance_interval_index", distanceIntervalIndex).commit();
    }


    public void setTimeInterval(int interval) {
        this.timeInterval = interval;
    }

    public void setLogNmea(boolean logNmea) {
        this.logNmea = logNmea;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locale = PreferenceData.getCurrentLocale(context);
        // Defaults in place before any stored settings are read.
        unitFormat = UnitFormat.METRIC;
        latLngFormat = LatLngFormat.FORMAT_DEG;
        mapType = MapType.MAP_NORMAL;
        showItemsData = new GPSShowItemsData(this);    //updated in loadPreferences()
        theme = new themeData();

        Log.v("gpslogger_app", "Myapp");
        // Both share folders are requested at each start, parent first, under the app's files
        // directory.
        FileHelper.createFolderIfMissing(this.getSharePath());
        FileHelper.createFolderIfMissing(this.getShareTempPath());
        // Requests the latest renderer; the SDK reports the renderer it chose to
        // onMapsSdkInitialized on this object.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only logs; the renderer choice changes no settings.
        switch (renderer) {
            case LATEST:
                Log.d("gpslogger_app", "onMapsSdkInitialized: mapSDK18, use latest render");
                break;
            case LEGACY:
                Log.d("gpslogger_app", "onMapsSdkInitialized: mapSDK18, use LEGACY render");
                break;
        }
    }

    public void setMapType(int index) {
        // Example: 2 gives MAP_SATELLITE, while 5 or -1 give MAP_NORMAL.
        switch (index) {
            case 0:
                mapType = MapType.MAP_NORMAL;
                break;
            case 1:
                mapType = MapType.MAP_TERRAIN;
                break;
            case 2:
                mapType = MapType.MAP_SATELLITE;
                break;
            default:
                mapType = MapType.MAP_NORMAL;
                break;
        }
    }

    public void setSaveFileType(byte type) {
        this.saveFileType = type;
    }

    public void setShowHideFlags(int flags) {
        this.showHideFlags = flags;
    }

    public void setLatLngFormat(LatLngFormat latLngFormat) {
        this.latLngFormat = latLngFormat;
    }

    public void setUnitFormat(UnitFormat unitFormat) {
        this.unitFormat = unitFormat;
    }

    public String getPicturesPath() {
        // The shared public Pictures directory, not an app-private one.
        File fp = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return fp.getAbsolutePath();
    }

    public String getAppFilesPath(Context context) {
        // Unlike getAppFilesDirPath there is no null check on getFilesDir here.
        File file = context.getFilesDir();
        return file.getAbsolutePath();
    }

    public String getSharePath() {
        return getAppFilesDirPath() + "/share";
    }

    public String getShareTempPath() {
        return getAppFilesDirPath() + "/share/temp";
    }

    // Parcelable--------------------------------------------
    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order is the contract: the Parcel constructor reads fields in exactly this order,
        // so a new field must go at the same position in both.
        parcel.writeInt(unitFormat.ordinal());
        parcel.writeInt(latLngFormat.ordinal());
        parcel.writeInt(mapType.ordinal());
        // A single byte, read back with readByte.
        parcel.writeByte(saveFileType);
        parcel.writeInt(showHideFlags);
        parcel.writeInt(timeInterval);
        parcel.writeInt(logNmea ? 1 : 0);
        parcel.writeString(defaultPathname);
        parcel.writeParcelable(showItemsData, flags);
        parcel.writeParcelable(theme, flags);
        parcel.writeInt(googleMapLock ? 1 : 0);
        parcel.writeInt(chartLock ? 1 : 0);
        parcel.writeInt(createThumbnailOnSaving ? 1 : 0);
        parcel.writeInt(removeExif ? 1 : 0);
        parcel.writeInt(debugSessionTmpDb ? 1 : 0);
        parcel.writeInt(distanceIntervalIndex);
        parcel.writeInt(showAccuracy ? 1 : 0);
        parcel.writeInt(onScreenLogging ? 1 : 0);
    }

    /**
     * Parcelable needs this creator; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<Myapp> CREATOR = new Parcelable.Creator<Myapp>() {
        @Override
        public Myapp createFromParcel(Parcel parcel) {
            return new Myapp(parcel);
        }

        @Override
        public Myapp[] newArray(int size) {
            return new Myapp[size];
        }
    };

    public Myapp(Parcel parcel) {
        // Ordinals decode as in restoreFromBundle: 0, 1, else the last constant.
        int n = parcel.readInt();
        if (n == 0) {
            unitFormat = UnitFormat.METRIC;
        } else if (n == 1) {
            unitFormat = UnitFormat.IMPERIAL;
        } else {
            unitFormat = UnitFormat.NAUTICAL;
        }

        n = parcel.readInt();
        if (n == 0) {
            latLngFormat = LatLngFormat.FORMAT_DEG;
        } else if (n == 1) {
            latLngFormat = LatLngFormat.FORMAT_MIN;
        } else {
            latLngFormat = LatLngFormat.FORMAT_SEC;
        }

        n = parcel.readInt();
        if (n == 0) {
            mapType = MapType.MAP_NORMAL;
        } else if (n == 1) {
            mapType = MapType.MAP_TERRAIN;
        } else {
            mapType = MapType.MAP_SATELLITE;
        }

        saveFileType = parcel.readByte();
        showHideFlags = parcel.readInt();
        timeInterval = parcel.readInt();
        logNmea = (parcel.readInt() == 1);
        defaultPathname = parcel.readString();
        showItemsData = parcel.readParcelable(GPSShowItemsData.class.getClassLoader());
        theme = parcel.readParcelable(themeData.class.getClassLoader());
        googleMapLock = (parcel.readInt() == 1);
        chartLock = (parcel.readInt() == 1);
        createThumbnailOnSaving = (parcel.readInt() == 1);
        removeExif = (parcel.readInt() == 1);
        debugSessionTmpDb = (parcel.readInt() == 1);
        distanceIntervalIndex = parcel.readInt();
        showAccuracy = (parcel.readInt() == 1);
        onScreenLogging = (parcel.readInt() == 1);
    }

    public String getShareTempFolder() {
        // Returns the same path as getShareTempPath.
        return getAppFilesDirPath() + "/share/temp";
    }

    public String getDefaultSharePath() {
        // Returns getSharePath unchanged.
        return getSharePath();
    }
}
