/*
 * Shows a workout's speed and altitude over time as a two-axis time chart in a tab of the host
 * activity, with zoom buttons and a lock button that also controls tab swiping. Each resume
 * rebuilds the chart. A WorkoutChart is made from the host's workout points, its dataset and
 * renderer are taken over, and a new chart view replaces any earlier one in the container. Tapping
 * a speed or altitude label flips that series' selected flag, which sets both the series colour in
 * the chart and the label colour. The lock flag is kept on the application object, so it outlasts
 * this fragment's views.
 */
package com.norritec.act_history;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norritec.data.CGPSPoint;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.Logout;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class HistoryChartFragment extends Fragment {
    ImageButton lockButton, zoomFirstButton, zoomAllButton;
    TextView speedText, speedUnitText, altitudeText, altitudeUnitText;

    /**
     * Series colours. The same values tint the matching labels in updateLabels, so a label's
     * colour shows whether its series is drawn.
     */
    static int speedColor = Color.argb(200, 0, 150, 255);
    static int altitudeColor = Color.argb(200, 100, 120, 50);

    private GraphicalView chartView;
    LinearLayout chartContainer;
    /**
     * Placeholders until buildChart swaps in the builder's own dataset and renderer; the chart
     * view is created only from those.
     */
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

    /**
     * Whether each series is shown. Both are set true in onCreateView and applied to every new
     * build, so a hidden series stays hidden across resumes but not across a new view.
     */
    boolean speedSelected;
    boolean altitudeSelected;

    Myapp app;

    /**
     * Null until the first buildChart, which is why the zoom methods return early on null.
     */
    WorkoutChart chartBuilder;

    public void bindViews(View v) {
        chartContainer = v.findViewById(R.id.ll_chart);
        lockButton = v.findViewById(R.id.ibtn_lock);
        zoomFirstButton = v.findViewById(R.id.ibtn_zoom_first);
        zoomAllButton = v.findViewById(R.id.ibtn_zoom_all);
        speedText = v.findViewById(R.id.tv_speed);
        speedUnitText = v.findViewById(R.id.tv_speed_unit);
        altitudeText = v.findViewById(R.id.tv_altitude);
        altitudeUnitText = v.findViewById(R.id.tv_altitude_unit);

    }

    /**
     * Colours each value label and unit label with its series colour when the series is selected
     * and black when it is hidden, then wraps the unit names reported by a CGPSPoint in
     * parentheses.
     */
    public void updateLabels() {
        speedText.setTextColor(speedSelected ? speedColor : Color.BLACK);
        speedUnitText.setTextColor(speedSelected ? speedColor : Color.BLACK);
        altitudeText.setTextColor(altitudeSelected ? altitudeColor : Color.BLACK);
        altitudeUnitText.setTextColor(altitudeSelected ? altitudeColor : Color.BLACK);

        CGPSPoint p = new CGPSPoint(getActivity());
        speedUnitText.setText("(" + p.getSpeedUnit(getActivity()) + ")");
        altitudeUnitText.setText("(" + p.getAltitudeUnit(getActivity()) + ")");
    }

    /**
     * Only the renderer colour changes, not the dataset, so a repaint is needed to show it. This
     * needs an earlier buildChart, because chartBuilder and chartView both start null.
     */
    public void setAltitudeVisible(boolean visible) {
        chartBuilder.setAltitudeVisible(visible);
        chartView.repaint();
    }

    public void setSpeedVisible(boolean visible) {
        chartBuilder.setSpeedVisible(visible);
        chartView.repaint();
    }


    /**
     * Reads the host activity's workouts, so it must run while attached to an
     * activity_historyDetails_tab. It is called from onResume, after onCreateView has bound
     * chartContainer.
     */
    public void buildChart() {

        activity_historyDetails_tab ac = (activity_historyDetails_tab) getActivity();

        chartBuilder = new WorkoutChart(getActivity(), ac.workouts, speedColor, altitudeColor, app.isMetric());

        // Creates a fresh dataset and renderer on the builder, which are copied out below before
        // anything else uses them.
        chartBuilder.buildChart();

        dataset = chartBuilder.dataset;
        renderer = chartBuilder.renderer;
        // Series hidden through their labels stay hidden in the new build.
        chartBuilder.setSpeedVisible(speedSelected);
        chartBuilder.setAltitudeVisible(altitudeSelected);

        // A chart view draws the dataset and renderer it was made with, so a view left from an
        // earlier build is replaced by one for this build.
        if (chartView != null) {
            chartContainer.removeView(chartView);
            chartView = null;
        }
        if (chartView == null) {
            String dateformat = "HH:mm:ss";
            chartView = ChartFactory.getTimeChartView(getActivity(), dataset, renderer, dateformat);
            chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            chartView.repaint();
        } else {
            chartView.repaint();
        }
    }

    /**
     * Fits the axes to the whole workout. The builder leaves the view unchanged when there are
     * fewer than two points.
     */
    public void zoomAll() {
        if (chartBuilder == null) return;
        chartBuilder.zoomAll();
        chartView.repaint();
    }

    /**
     * Shows the start of the workout; WorkoutChart.zoomFirst decides how wide the window is.
     */
    public void zoomFirst() {
        if (chartBuilder == null) return;
        chartBuilder.zoomFirst();
        chartView.repaint();
    }

    /**
     * Flips the shared lock flag, swaps the icon to match, and passes the new flag to the host's
     * setSwipeEnabled, so tab swiping is enabled exactly when the lock flag is true.
     */
    public void toggleLock() {
        app.chartLock = !app.chartLock;
        lockButton.setImageResource(app.chartLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);
        activity_historyDetails_tab tab = (activity_historyDetails_tab) getActivity();
        tab.setSwipeEnabled(app.chartLock);
    }

    /**
     * One listener serves all three image buttons and tells them apart by identity with the bound
     * fields.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton ibtn = (ImageButton) v;
            if (ibtn.equals(zoomFirstButton)) {
                zoomFirst();
            } else if (ibtn.equals(zoomAllButton)) {
                zoomAll();
            } else if (ibtn.equals(lockButton)) {
                toggleLock();
            }
        }
    };

    /**
     * The value label and the unit label act as one toggle. Both if-blocks are checked, and the
     * labels are recoloured afterwards in every case. Example: tapping the speed unit while speed
     * is shown sets speedSelected false, makes the speed line transparent and turns both speed
     * labels black.
     */
    View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            if (tv.equals(speedText) || tv.equals(speedUnitText)) {
                speedSelected = !speedSelected;
                setSpeedVisible(speedSelected);
            }
            if (tv.equals(altitudeText) || tv.equals(altitudeUnitText)) {
                altitudeSelected = !altitudeSelected;
                setAltitudeVisible(altitudeSelected);
            }
            updateLabels();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logout.e("gpslogger_app", "chartFragment:onCreateView");
        // Inflated without a parent; the chart itself is built in onResume, not here.
        View v = inflater.inflate(R.layout.activity_history_details_chart, null);
        bindViews(v);
        app = (Myapp) getActivity().getApplication();

        // Restores the icon and the swipe state from the application's lock flag, so a recreated
        // view matches the last toggle.
        lockButton.setImageResource(app.chartLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);
        activity_historyDetails_tab tab = (activity_historyDetails_tab) getActivity();
        tab.setSwipeEnabled(app.chartLock);

        lockButton.setOnClickListener(buttonClickListener);
        zoomFirstButton.setOnClickListener(buttonClickListener);
        zoomAllButton.setOnClickListener(buttonClickListener);
        speedText.setOnClickListener(labelClickListener);
        speedUnitText.setOnClickListener(labelClickListener);
        altitudeText.setOnClickListener(labelClickListener);
        altitudeUnitText.setOnClickListener(labelClickListener);

        // Both series start visible whenever the view is created; buildChart in onResume then
        // applies these flags to the new chart.
        speedSelected = true;
        altitudeSelected = true;
        updateLabels();

        return v;
    }

    @Override
    public void onDestroyView() {
        Logout.e("gpslogger_app", "chartFragment:onDestroyView");
        super.onDestroyView();
        // Clears the container and drops the chart view, so the next buildChart creates a new view
        // instead of removing one from a discarded layout.
        chartContainer.removeAllViewsInLayout();
        chartView = null;
    }

    @Override
    public void onResume() {
        Logout.e("gpslogger_app", "chartFragment:onResume");
        super.onResume();
        Log.v("gpslogger_app", "chartview=" + chartView);
        Log.v("gpslogger_app", "linearlayout=" + chartContainer);
        // The chart is rebuilt on every resume, and the labels are then refreshed for the current
        // units.
        buildChart();
        updateLabels();
    }

}
