/*
 * Shows per-month totals for one calendar year as a bar chart of either distance or duration,
 * along with the year's summed distance and duration. loadYear queries the monthly records through
 * the filter from the intent, then updateTotals and the chart method for the current mode both
 * read the same records list. In each Coordinate record, longitude holds distance and latitude
 * holds duration in seconds. The year buttons step the year and reload the data, while the two
 * layouts switch mode without a new query.
 */
package com.norritec.act_history;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.workout.db.PlaceTable;

import com.norritec.chart.BarChart;
import com.norritec.data.Coordinate;
import com.norritec.data.FilterData;
import com.norritec.data.DistanceFormat;
import com.norritec.gpsloggerlite.MyLangCompat;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.Logout;

import java.util.ArrayList;
import java.util.Calendar;

public class activity_statistic extends MyLangCompat {
    Context context = this;
    Myapp app;
    int year;
    /**
     * Picks which chart loadYear draws; the two layout click handlers set it.
     */
    boolean showDistance = true;

    /**
     * Reused buffer of bar heights, cleared before each chart is built.
     */
    ArrayList<Float> values = new ArrayList<Float>();
    ArrayList<Coordinate> records = new ArrayList<Coordinate>();

    BarChart barChart;
    TextView distanceView, durationView;
    TextView yearLabel;

    /**
     * Read from the intent extra filterData; its where clause narrows the monthly query.
     */
    FilterData filter;

    /**
     * load statistics for a particular year
     *
     * @param year the year to load
     */
    public void loadYear(int year) {
        // The label shows the field year while the query uses the argument; every caller here
        // passes the field, so the two agree.
        yearLabel.setText(String.format("%d", this.year));  // display year

        records = PlaceTable.getMonthlyTotals(context, year, filter.buildWhereClause(false));
        updateTotals();
        if (showDistance) {
            showDistanceChart();
        } else {
            showDurationChart();
        }

    }

    public void bindViews() {
        yearLabel = findViewById(R.id.tv_year);
        barChart = findViewById(R.id.barchart);
        distanceView = findViewById(R.id.tv_distance);
        durationView = findViewById(R.id.tv_duration_value);
    }

    public void loadCurrentYear() {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(System.currentTimeMillis());
        year = ca.get(Calendar.YEAR);
        loadYear(year);
    }

    public void showDistanceChart() {
        // Index 0 keeps the stored value and index 1 turns kilometres into miles; for example,
        // 10.0 becomes 6.21371, drawn as 6.2 with one decimal.
        double[] multiplier ={1.0, 0.621371};
        int unit_dist = 0;

        if (app.isMetric()) {
            unit_dist = 0;  // metric
        } else {
            unit_dist = 1;  // imperial
        }

        values.clear();
        for (int i = 0; i < records.size(); i++) {
            Coordinate d = records.get(i);
            values.add(new Float(d.longitude*multiplier[unit_dist]));
        }

        if (unit_dist==0)
        {
            barChart.setYLabel(getString(R.string.KM));
        }
        else
        {
            barChart.setYLabel(getString(R.string.MILE));
        }


        barChart.setXLabel(getString(R.string.MONTH));
        barChart.setData(values);
        barChart.setYDivisions(5);
        barChart.setDecimals(1);
        // The y axis starts at zero, and updateScale runs only after the data and limits are set.
        barChart.setYMin(0.0F);
        barChart.updateScale();


        barChart.setBarColor(Color.rgb(255, 0, 0));
        barChart.setAxisColor(Color.rgb(255, 0, 0));
        barChart.setLabelColor(Color.rgb(255, 0, 0));

        barChart.invalidate();
    }

    public void showDurationChart() {
        values.clear();
        for (int i = 0; i < records.size(); i++) {
            Coordinate d = records.get(i);
            // Example: 5400 seconds becomes 1.5 hours.
            values.add(new Float(d.latitude / 3600.0));  // unit in hour
        }

        barChart.setYLabel(getString(R.string.HOUR_LONG_FORM));


        barChart.setXLabel(getString(R.string.MONTH));
        barChart.setData(values);
        barChart.setYDivisions(5);
        barChart.setDecimals(1);
        barChart.setYMin(0.0F);
        barChart.updateScale();

        barChart.setBarColor(Color.rgb(255, 0, 0));
        barChart.setAxisColor(Color.rgb(255, 0, 0));
        barChart.setLabelColor(Color.rgb(255, 0, 0));
        barChart.invalidate();
    }

    /**
     * sum distance and duration of all records and show the totals
     */
    public void updateTotals() {
        // The raw sums are passed to DistanceFormat.formatDistance and formatDuration for display.
        // With no records both totals are 0.
        double distance_sum = 0, duration_sum = 0;
        for (int i = 0; i < records.size(); i++) {

            Coordinate d = records.get(i);
            distance_sum += d.longitude;
            duration_sum += d.latitude;
        }

        distanceView.setText(DistanceFormat.formatDistance(context, distance_sum, true));
        durationView.setText(DistanceFormat.formatDuration(duration_sum));

    }

    /**
     * The year is not checked against any bound, so the buttons can step to any year.
     */
    public void OnBtnDecYear_Click(View v) {
        year--;
        loadYear(year);
    }

    public void OnBtnIncYear_Click(View v) {
        year++;
        loadYear(year);
    }

    /**
     * Redraws from the records already loaded, without querying again.
     */
    public void OnClickDistance_layout(View v) {
        showDistance = true;
        showDistanceChart();
    }

    public void OnClickDuration_layout(View v) {
        showDistance = false;
        showDurationChart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logout.e("gpslogger_app", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stat);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();


        app = (Myapp) context.getApplicationContext();
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            filter = b.getParcelable("filterData");
        }


        // Sets the field year to the present year before the first load, which gives the year
        // buttons their starting point.
        loadCurrentYear();
    }


}
