/*
 * Settings screen that copies the application's stored preferences into radio groups, spinners and
 * check boxes when it opens, and writes them back when the back key is pressed. onCreate must run
 * initViews first, because the view fields are only assigned there; loadSettings and saveSettings
 * then read and write the shared Myapp instance through those fields. The activity result starts
 * as RESULT_CANCELED and becomes RESULT_OK only in saveAndFinish. When the app reports it is not
 * initialized, spinner listeners reset disallowed interval choices and show a limit message.
 * Picking a theme previews its colors at once on a demo area.
 */
package com.norritec.act_setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import app.interval.IntervalTable;

import com.norritec.act_theme.Activity_theme;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.DialogUtil;


public class Activity_setting extends MyLangCompat implements  CompoundButton.OnCheckedChangeListener{
    Context context = this;

    Myapp app;
    Spinner themeSpinner, intervalSpinner, distanceIntervalSpinner;
    CheckBox logNmeaCheck, removeExifCheck, accuracyCheck, screenOnCheck;
    Button setButton;
    LinearLayout demoLayout;
    TextView textView;
    RadioGroup mapTypeGroup;
    CheckBox snapshotCheck;
    ImageView proImage1, proImage2;

    /**
     * Pushes the stored values into the controls and relies on initViews having assigned the check
     * boxes and mapTypeGroup. The unit switch has no default, so an unmatched value leaves
     * whatever the layout checked. The lat/lng and map type switches fall back to degrees and
     * normal; a stored map index of 5, for example, shows normal. The interval, distance and theme
     * spinners are not set here but in onCreate.
     */
    public void loadSettings() {
        //Unit format
        RadioGroup radioGroup_unit = findViewById(R.id.radioGroup_unit);
        switch (app.getUnitFormat()) {
            case METRIC:
                radioGroup_unit.check(R.id.rad_metric);
                break;
            case IMPERIAL:
                radioGroup_unit.check(R.id.rad_imperial);
                break;
            case NAUTICAL:
                radioGroup_unit.check(R.id.rad_nautical);
                break;
        }
        //latlng format
        RadioGroup radioGroup_latlng = findViewById(R.id.radioGroup_latlng);
        switch (app.getLatLngFormat()) {
            case FORMAT_DEG:
                radioGroup_latlng.check(R.id.rad_deg);
                break;
            case FORMAT_MIN:
                radioGroup_latlng.check(R.id.rad_min);
                break;
            case FORMAT_SEC:
                radioGroup_latlng.check(R.id.rad_sec);
                break;
            default:
                radioGroup_latlng.check(R.id.rad_deg);
        }

        //log nmea
        logNmeaCheck.setChecked(app.isLogNmea());

        //maptype
        int mapTypeIndex = app.getMapTypeIndex();
        // Index 0, 1 and 2 mean normal, terrain and satellite; saveSettings applies the inverse of
        // this mapping.
        switch (mapTypeIndex) {
            case 0:
                mapTypeGroup.check(R.id.radio_normal);
                break;
            case 1:
                mapTypeGroup.check(R.id.radio_terrain);
                break;
            case 2:
                mapTypeGroup.check(R.id.radio_satellite);
                break;
            default:
                mapTypeGroup.check(R.id.radio_normal);
                break;
        }

        //snapshot setting
        snapshotCheck.setChecked(app.createThumbnailOnSaving);

        //remove exif setting
        removeExifCheck.setChecked(app.removeExif);

        //show accuracy
        accuracyCheck.setChecked(app.showAccuracy);

        //screen on?
        screenOnCheck.setChecked(app.onScreenLogging);
    }


    /**
     * Copies every control back into Myapp fields and setters. Most values are only held in memory
     * until saveAndFinish calls savePreferences. The distance interval is different:
     * saveDistanceInterval is called here directly. If no unit radio is checked, the id is -1, no
     * case matches and the unit format stays unchanged.
     */
    public void saveSettings() {
        //unit format
        RadioGroup rg = findViewById(R.id.radioGroup_unit);
        switch (rg.getCheckedRadioButtonId()) {
            case R.id.rad_metric:
                app.setUnitFormat(Myapp.UnitFormat.METRIC);
                break;
            case R.id.rad_imperial:
                app.setUnitFormat(Myapp.UnitFormat.IMPERIAL);
                break;
            case R.id.rad_nautical:
                app.setUnitFormat(Myapp.UnitFormat.NAUTICAL);
                break;
        }
        //latlng format
        RadioGroup radioGroup_latlng = findViewById(R.id.radioGroup_latlng);
        switch (radioGroup_latlng.getCheckedRadioButtonId()) {
            case R.id.rad_deg:
                app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_DEG);
                break;
            case R.id.rad_min:
                app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_MIN);
                break;
            case R.id.rad_sec:
                app.setLatLngFormat(Myapp.LatLngFormat.FORMAT_SEC);
                break;
        }

        // show hide table
        int ishowhide = 0;
        // The show/hide flags are reset to 0 on every save, whatever they held before.
        app.setShowHideFlags(ishowhide);

        //interval
        int interval_index = intervalSpinner.getSelectedItemPosition();
        // The spinner position is turned into seconds through IntervalTable, the reverse of the
        // getIntervalIndex lookup in onCreate.
        int interval_seconds = IntervalTable.getIntervalSeconds(interval_index);
        app.setTimeInterval(interval_seconds);

        //log nmea
        boolean blogNmea = logNmeaCheck.isChecked();
        app.setLogNmea(blogNmea);

        // theme color
        int theme_index = themeSpinner.getSelectedItemPosition();
        // The theme index is written again here even though onThemeSelected already applies it on
        // each spinner pick.
        app.theme.setThemeIndex(theme_index);

        // google maptype
        int maptype = 0;
        switch (mapTypeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_normal:
                maptype = 0;
                break;
            case R.id.radio_terrain:
                maptype = 1;
                break;
            case R.id.radio_satellite:
                maptype = 2;
                break;
            // An unchecked group reports -1 and is saved as 0, the normal map.
            default:
                maptype = 0;
                break;
        }
        app.setMapType(maptype);

        // snapshot setting
        app.createThumbnailOnSaving = snapshotCheck.isChecked();

        //remove exif setting
        app.removeExif = removeExifCheck.isChecked();

        //distance interval
        app.distanceIntervalIndex = distanceIntervalSpinner.getSelectedItemPosition();
        app.saveDistanceInterval(context);

        //show accuracy
        app.showAccuracy = accuracyCheck.isChecked();

        //screen on?
        app.onScreenLogging = screenOnCheck.isChecked();
    }

    /**
     * The colors arrive as strings and go through Color.parseColor, which throws
     * IllegalArgumentException on text it cannot parse. An empty string skips that color and
     * leaves the current one in place.
     */
    public void applyThemeColors() {
        String str_text_clr = app.theme.getTextColor();
        String str_backg_clr = app.theme.getBackgroundColor();
        if (str_text_clr.length() != 0) {
            textView.setTextColor(Color.parseColor(str_text_clr));
        }
        if (str_backg_clr.length() != 0) {
            demoLayout.setBackgroundColor(Color.parseColor(str_backg_clr));
        }
    }

    /**
     * Position 3 is the only theme that shows the button leading to Activity_theme; every other
     * position hides it. The index goes into app.theme right away so the demo area redraws, well
     * before any save.
     */
    public void onThemeSelected(int index) {
        if (index == 3)
            setButton.setVisibility(View.VISIBLE);
        else
            setButton.setVisibility(View.GONE);
        app.theme.setThemeIndex(index);
        applyThemeColors();
    }

    /**
     * saveSettings must run first so that savePreferences persists the values just read from the
     * controls. The empty intent with RESULT_OK tells the caller that settings were saved.
     */
    public void saveAndFinish() {
        saveSettings();
        app.savePreferences(this, this);
        Intent intent = new Intent();

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Assigns every view field. loadSettings, saveSettings and applyThemeColors would dereference
     * null fields if this had not run. Each lat/lng label gets its pattern appended to the
     * localized word, for example " (ddd mm.mmmmm)" for minutes.
     */
    public void initViews() {
        //latlng format group
        ((RadioButton) findViewById(R.id.rad_deg)).setText(getString(R.string.DEGREE) + " (ddd.ddddd)");
        ((RadioButton) findViewById(R.id.rad_min)).setText(getString(R.string.MINUTE) + " (ddd mm.mmmmm)");
        ((RadioButton) findViewById(R.id.rad_sec)).setText(getString(R.string.SECOND) + " (ddd mm ss.ss)");
        //interval spinner
        intervalSpinner = findViewById(R.id.spinner_interval);
        //log NMEA
        logNmeaCheck = findViewById(R.id.cb_logNMEA);
        //theme spinner
        themeSpinner = findViewById(R.id.spinner_theme);
        //Button
        setButton = findViewById(R.id.btn_set);
        // demo layout
        demoLayout = findViewById(R.id.ll_demo);
        textView = findViewById(R.id.tv_text);
        //gmap group
        mapTypeGroup = findViewById(R.id.radioGroup_maptype);
        //snapshot group
        snapshotCheck = findViewById(R.id.cb_gmap_snapshot);
        //remove exif group
        removeExifCheck = findViewById(R.id.cb_removeEXIF);
        // distance interval
        distanceIntervalSpinner = findViewById(R.id.spinner_distance_interval);
        //show accuracy
        accuracyCheck = findViewById(R.id.cb_accuracy);
        //screen on
        screenOnCheck = findViewById(R.id.cb_screenon);
        // Only the screen-on box is registered, so onCheckedChanged reacts to no other check box.
        screenOnCheck.setOnCheckedChangeListener(this);

        proImage1 = findViewById(R.id.iv_pro1);
        proImage2 = findViewById(R.id.iv_pro2);
        // The two pro images are hidden only when the app is initialized.
        if (app.isInitialized()) {
            proImage1.setVisibility(View.GONE);
            proImage2.setVisibility(View.GONE);
        }
    }


    /**
     * Reapplies colors each time the screen returns to the foreground. This way the preview
     * follows the current app.theme values after returning from the screen started by
     * onBtnSetTheme_Click.
     */
    @Override
    protected void onResume() {

        super.onResume();
        applyThemeColors();
    }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setResult(RESULT_CANCELED);  // no change is returned by default.
        // app has to be set before initViews, which calls app.isInitialized().
        app = (Myapp) getApplication();

        initViews();

        // keep scrollbar visible.
        ScrollView scrollView = findViewById(R.id.ScrollView1);
        scrollView.setScrollbarFadingEnabled(false);

        //interval preset
        int interval_seconds = app.getTimeInterval();
        // Stored seconds are converted to a spinner position, for example by feeding
        // getTimeInterval through getIntervalIndex.
        int interval_index = IntervalTable.getIntervalIndex(interval_seconds);
        intervalSpinner.setSelection(interval_index);
        // This listener is attached only in the not-initialized state, and the inner check runs
        // again on each selection. Positions 0 and 3 are the only ones accepted. Picking position
        // 1, for example, shows LITE_INTERVAL_LIMIT and moves the spinner to 3.
        if (app.isNotInitialized())
            intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("start selected", String.valueOf(position));
                    if ((position != 0) && (position != 3) && app.isInitialized() == false) {
                        DialogUtil.showMessage(context, Activity_setting.this, getString(R.string.MESSAGE), getString(R.string.LITE_INTERVAL_LIMIT));
                        intervalSpinner.setSelection(3);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        //distance interval info
        distanceIntervalSpinner.setSelection(app.distanceIntervalIndex);
        // In the same state only position 0 is accepted. Any other pick shows LITE_DISTANCE_LIMIT
        // and resets the spinner to 0.
        if (app.isNotInitialized())
            distanceIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("start selected", String.valueOf(position));
                    if (position != 0 && app.isInitialized() == false) {
                        DialogUtil.showMessage(context, Activity_setting.this, getString(R.string.MESSAGE), getString(R.string.LITE_DISTANCE_LIMIT));
                        distanceIntervalSpinner.setSelection(0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        //theme preset
        int theme = app.theme.getThemeIndex();
        themeSpinner.setSelection(theme);
        // Unlike the interval listeners, this one is always attached, and every selection goes
        // through onThemeSelected.
        themeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onThemeSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadSettings(); //load settings and set the radio buttons
    }


    // override back key. Save and set result before returning
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back key ACTION_DOWN saves and finishes, and returning true consumes it. Any other
        // ACTION_DOWN has no break and falls through to the ACTION_UP case, so every non-back
        // event reaches super.dispatchKeyEvent.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    saveAndFinish();
                    return true;
                }
            case KeyEvent.ACTION_UP:
                return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    //Click the button to set up the theme colors
    public void onBtnSetTheme_Click(View v) {
        // Opens the theme color editor with request code 1000; onResume redraws the preview when
        // this screen comes back.
        Intent in = new Intent(context, Activity_theme.class);
        startActivityForResult(in, 1000);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // A warning appears only when the screen-on box becomes unchecked; checking it shows
        // nothing.
        if (compoundButton == screenOnCheck) {
            if (checked == false)
                DialogUtil.showMessage(context, this, getString(R.string.MESSAGE), getString(R.string.SCREENOFF_WARN));
        }
    }
}
