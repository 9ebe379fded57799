/*
 * Two spinners over the same colour list choose the text and background colours, and a sample area
 * shows them at once. The spinners start at the current theme's colours, and each change recolours
 * the sample through applyColors. The result is RESULT_CANCELED unless OK is pressed, which stores
 * the selected list entries and finishes.
 */
package com.norritec.act_theme;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;

/**
 * Picks the text and background colours of the custom theme (theme index 3) from a colour list.
 * OK saves them through themeData (setCustomColors, savePref); Back leaves them unchanged.
 */
public class Activity_theme extends MyLangCompat {
    Context context = this;
    Myapp app;
    Spinner textColorSpinner, backgroundColorSpinner;
    LinearLayout demoLayout;
    TextView textView;
    String[] colorValues;

    // position of the colour in the list, 0 if it is not there
    public int getColorIndex(String color) {
        // Compared ignoring case. A stored colour not in the list falls back to entry 0, which OK
        // would then save.
        for (int i = 0; i < colorValues.length; i++) {
            if (colorValues[i].equalsIgnoreCase(color))
                return i;
        }
        return 0;
    }

    public void applyColors() {
        // Both spinners index colorValues, so their entries and the array must be in the same
        // order; parseColor throws on a string it cannot read.
        textView.setTextColor(Color.parseColor(colorValues[textColorSpinner.getSelectedItemPosition()]));
        demoLayout.setBackgroundColor(Color.parseColor(colorValues[backgroundColorSpinner.getSelectedItemPosition()]));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        setTitle(getString(R.string.theme_custom));
        // Set at once so leaving by Back reports a cancel.
        setResult(RESULT_CANCELED);
        app = (Myapp) getApplication();
        colorValues = getResources().getStringArray(R.array.theme_color_values);

        textColorSpinner = findViewById(R.id.spinner_text_color);
        backgroundColorSpinner = findViewById(R.id.spinner_bg_color);
        demoLayout = findViewById(R.id.ll_demo);
        textView = findViewById(R.id.tv_text);

        // the custom entry is selected in Settings, so these are the custom colours
        textColorSpinner.setSelection(getColorIndex(app.theme.getTextColor()));
        backgroundColorSpinner.setSelection(getColorIndex(app.theme.getBackgroundColor()));
        applyColors();

        // One listener serves both spinners, since applyColors reads both selections whichever one
        // changed.
        AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyColors();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
        textColorSpinner.setOnItemSelectedListener(listener);
        backgroundColorSpinner.setOnItemSelectedListener(listener);
    }

    // save the chosen colours as the custom theme
    public void OnBtnOK_Click(View v) {
        // The index is set to 3 together with the colours, so OK always switches to the custom
        // theme.
        app.theme.setThemeIndex(3);
        app.theme.setCustomColors(colorValues[textColorSpinner.getSelectedItemPosition()],
                colorValues[backgroundColorSpinner.getSelectedItemPosition()]);
        // Nothing is persisted until savePref; the caller sees RESULT_OK afterwards.
        app.theme.savePref(context);
        setResult(RESULT_OK);
        finish();
    }
}
