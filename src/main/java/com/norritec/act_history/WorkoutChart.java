/*
 * Builds the AChartEngine dataset and renderer for a workout's speed and altitude time chart, and
 * later adjusts the visible range. buildChart must run first. It creates both objects, puts speed
 * on the left y-axis (scale 0) and altitude on the right (scale 1), smooths each series with a
 * 16-point moving average, and records the y-ranges that the zoom methods reuse. Times are plotted
 * as offsets from the first point, added to a fixed calendar origin, so every chart starts at the
 * same instant. Visibility is toggled by making a series colour transparent, which leaves the data
 * and the axis ranges untouched.
 */
package com.norritec.act_history;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.norritec.data.WorkoutData;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Calendar;

public class WorkoutChart extends BaseChartFragment {

    /**
     * Replaced by each buildChart; HistoryChartFragment copies both references after building.
     */
    public XYMultipleSeriesDataset dataset;
    public XYMultipleSeriesRenderer renderer;
    ArrayList<WorkoutData> workouts=new ArrayList<WorkoutData>();

    /**
     * Holds the fixed origin set in buildChart. Every x value and x-axis limit is this time plus
     * an offset in milliseconds.
     */
    Calendar calendar = Calendar.getInstance();

    int speedColor;
    int altitudeColor;

    boolean metric;
    /**
     * Y-ranges saved by buildChart, so both zoom methods restore the same vertical scale. The max
     * values already include the headroom factors.
     */
    double speedMin, speedMax, altitudeMin, altitudeMax;

    private DisplayMetrics metrics;

    public WorkoutChart(Context context, ArrayList<WorkoutData> data, int speedColor, int altitudeColor, boolean metric) {
        workouts = data;
        this.speedColor = speedColor;
        this.altitudeColor = altitudeColor;
        this.metric = metric;

        Resources resources = context.getResources();
        metrics = resources.getDisplayMetrics();
    }

    /**
     * Shows the whole workout: x runs from the origin to the origin plus the last point's time
     * minus the first, e.g. 0 to 45 minutes for a 45-minute track. With no build yet or fewer than
     * two points, the view is left unchanged.
     */
    public void zoomAll() {
        if (renderer == null) return;
        if (workouts.size() < 2 ) return;

        long first = workouts.get(0).getTime();
        long last = workouts.get(workouts.size()-1).getTime();
        renderer.setXAxisMin(calendar.getTimeInMillis());
        renderer.setXAxisMax(calendar.getTimeInMillis() + (last - first));

        renderer.setYAxisMin(speedMin);
        renderer.setYAxisMax(speedMax);
        renderer.setYAxisMin(altitudeMin, 1);
        renderer.setYAxisMax(altitudeMax, 1);
    }

    /**
     * Shows a window that starts at the origin. It is six minutes wide by default and becomes a
     * fifth of the total duration when there are at least two points. Example: a 50-minute workout
     * shows its first 10 minutes.
     */
    public void zoomFirst() {
        if (renderer == null) return;
        renderer.setXAxisMin(calendar.getTimeInMillis());
        renderer.setXAxisMax(calendar.getTimeInMillis()+ 60 * 6 * 1000);

        renderer.setYAxisMin(speedMin);
        renderer.setYAxisMax(speedMax);
        renderer.setYAxisMin(altitudeMin, 1);
        renderer.setYAxisMax(altitudeMax, 1);

        if (workouts.size() > 1)
        {
            long totalDuration = workouts.get(workouts.size() - 1).getTime() - workouts.get(0).getTime();
            renderer.setXAxisMax(calendar.getTimeInMillis() + (double) (totalDuration) / 5.0 / 1000 * 1000);
        }
    }

    /**
     * Series 1 is altitude and series 0 is speed, matching the order in which they were added.
     * renderer must already exist, so buildChart has to run first.
     */
    public void setAltitudeVisible(boolean visible) {
        renderer.getSeriesRendererAt(1).setColor(visible ? altitudeColor : Color.TRANSPARENT);
    }

    public void setSpeedVisible(boolean visible) {
        renderer.getSeriesRendererAt(0).setColor(visible ? speedColor : Color.TRANSPARENT);
    }

    /**
     * Convert dp to pixel
     */
    int dpToPx(float dp) {
        // Truncates toward zero, e.g. 2 dp at density 2.75 gives 5 px.
        int px = (int) (dp * metrics.density);
        return px;
    }

    float spToPx(float sp) {
        // scaledDensity includes the user's font-size setting, so text sizes follow it.
        return sp * metrics.scaledDensity;
    }


    /**
     * build chart
     */
    public void buildChart() {

        // Fixed origin whose time of day is 00:00:00, so every build plots against the same start
        // instant.
        calendar.set(2015, 1 - 1, 1, 0, 0, 0);
        int[] colors = new int[]{speedColor, altitudeColor};
        PointStyle[] styles = new PointStyle[]{PointStyle.POINT, PointStyle.POINT};
        // Two series renderers, index 0 for speed and index 1 for altitude, set up by
        // configureChart with the matching colours and styles.
        renderer = new XYMultipleSeriesRenderer(2);    //renderer for 2 lines
        configureChart(renderer, colors, styles);

        int length = renderer.getSeriesRendererCount();
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer r = renderer.getSeriesRendererAt(i);
            r.setLineWidth(dpToPx(2));
            r.setDisplayChartValues(false);
            r.setFillPoints(false);
        }

        //change renderer setting
        renderer.setChartTitleTextSize(spToPx(14));
        renderer.setAxisTitleTextSize(spToPx(14));
        renderer.setLabelsTextSize(spToPx(14));

        renderer.setZoomButtonsVisible(false);
        renderer.setPanEnabled(true, true);
        renderer.setZoomEnabled(true, true);
        renderer.b0(true);
        renderer.a0(true);
        renderer.Z(true);

        renderer.R(true);
        renderer.setZoomEnabled(false);
        renderer.Q(false);
        renderer.setAntialiasing(true);
        renderer.S(false);

        renderer.setLegendHeight(0);
        renderer.c0(false);
        renderer.setXLabelsAlign(Paint.Align.CENTER);

        // Asks for about three time labels and five value labels per axis.
        renderer.setXLabels(3);
        renderer.setYLabels(5);

        // Initial window of six minutes from the origin, widened further down once the duration is
        // known.
        renderer.setXAxisMin(calendar.getTimeInMillis());
        renderer.setXAxisMax(calendar.getTimeInMillis() + 60 * 6 * 1000);

        renderer.setBackgroundColor(Color.argb(255, 255, 255, 255));
        renderer.setMarginsColor(Color.argb(255, 255, 255, 255));
        renderer.setLabelsColor(Color.BLACK);
        renderer.setXLabelsColor(Color.BLACK);
        // Each y-axis uses its series colour for labels and grid lines. Speed's axis is on the
        // left and altitude's on the right, so each axis can be matched to its line by colour.
        renderer.setYLabelsColor(0, colors[0]);
        renderer.setYLabelsColor(1, colors[1]);

        renderer.setAxesColor(Color.BLACK);
        renderer.setLabelsColor(Color.BLACK);

        renderer.setApplyBackgroundColor(true);
        renderer.Y(2);
        renderer.setPointSize(4);
        renderer.setMargins(new int[]{dpToPx(15), dpToPx(30), dpToPx(5), dpToPx(30)});
        renderer.setZoomRate(1.05f);

        renderer.setGridColor(colors[0], 0);
        renderer.setGridColor(colors[1], 1);

        renderer.setYAxisAlign(Paint.Align.LEFT, 0);
        renderer.setYAxisAlign(Paint.Align.RIGHT, 1);

        renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
        renderer.setYLabelsAlign(Paint.Align.LEFT, 1);


        //new dataset
        dataset = new XYMultipleSeriesDataset();
        // The second argument is the y-scale index, which ties each series to its own axis.
        XYSeries serie_speed = new XYSeries("Speed", 0);
        XYSeries serie_altitude = new XYSeries("Alt", 1);

        // Moving average over avg_samples * 2 = 16 points. Points 0 to 14 are plotted raw and kept
        // in the sample arrays. Point 15 plots the mean of those 15 and itself. From point 16 on,
        // the running mean drops the point 16 places back and adds the new one.
        int avg_samples = 8;
        double[] speed_samples = new double[avg_samples * 2];
        double[] altitude_samples = new double[avg_samples * 2];

        double speed_avg = 0.0;
        double altitude_avg = 0.0;

        long start = 0;     //start time

        for (int i = 0; i < workouts.size(); i++) {
            WorkoutData w = workouts.get(i);
            long offset;
            if (i == 0) {
                start = w.getTime();
                offset = 0;
            } else {
                offset = w.getTime() - start;
            }

            // Values are converted from metric to imperial units when metric is false. The same
            // factors are applied again below to the point that leaves the window.
            double speed = metric ? w.getSpeed() : w.getSpeed() * 0.621371;
            double alt = metric ? w.getAltitude() : w.getAltitude() * 3.28084;

            if ((i >= 0) && (i < avg_samples * 2 - 1)) {
                speed_samples[i] = speed;
                altitude_samples[i] = alt;
                speed_avg = speed;
                altitude_avg = alt;
            } else if (i == avg_samples * 2 - 1) {
                speed_avg = (speed_samples[0] + speed_samples[1] + speed_samples[2] + speed_samples[3] + speed_samples[4] + speed_samples[5] + speed_samples[6] + speed_samples[7] + speed_samples[8] + speed_samples[9] + speed_samples[10] + speed_samples[11] + speed_samples[12] + speed_samples[13] + speed_samples[14] + speed) / (avg_samples * 2);
                altitude_avg = (altitude_samples[0] + altitude_samples[1] + altitude_samples[2] + altitude_samples[3] + altitude_samples[4] + altitude_samples[5] + altitude_samples[6] + altitude_samples[7] + altitude_samples[8] + altitude_samples[9] + altitude_samples[10] + altitude_samples[11] + altitude_samples[12] + altitude_samples[13] + altitude_samples[14] + alt) / (avg_samples * 2);
            } else if (i >= avg_samples * 2) {
                speed_avg = (speed_avg * avg_samples * 2 - (metric ? workouts.get(i - avg_samples * 2).getSpeed() : workouts.get(i - avg_samples * 2).getSpeed() * 0.621371) + speed) / (avg_samples * 2);
                altitude_avg = (altitude_avg * avg_samples * 2 - (metric ? workouts.get(i - avg_samples * 2).getAltitude() : workouts.get(i - avg_samples * 2).getAltitude() * 3.28084) + alt) / (avg_samples * 2);
            }

            serie_speed.add(calendar.getTimeInMillis() + offset, speed_avg);
            serie_altitude.add(calendar.getTimeInMillis() + offset, altitude_avg);
        }
        dataset.addSeries(serie_speed);
        dataset.addSeries(serie_altitude);

        // Headroom above the highest averaged value: 20% for speed and 50% for altitude. For
        // example, a speed peak of 30 gives a speed axis top of 36.
        renderer.setYAxisMax(serie_speed.getMaxY() * 1.2);
        renderer.setYAxisMax(serie_altitude.getMaxY() * 1.5, 1);

        speedMin = serie_speed.getMinY();
        speedMax = serie_speed.getMaxY() * 1.2;
        altitudeMin = serie_altitude.getMinY();
        altitudeMax = serie_altitude.getMaxY() * 1.5;

        // Same initial window as zoomFirst: a fifth of the total duration once there are two or
        // more points.
        if (workouts.size() > 1) {
            long totalDuration = workouts.get(workouts.size() - 1).getTime() - workouts.get(0).getTime();
            renderer.setXAxisMax(calendar.getTimeInMillis() + (double) (totalDuration) / 5.0 / 1000 * 1000);
        }
    }
}
