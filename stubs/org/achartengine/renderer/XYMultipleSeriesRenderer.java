// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Only the members the chart code (act_history) calls; Q, R, S, Y, Z, a0, b0 and c0 are
// settings it calls under these short names.
// The chart's renderer: the series renderers (addSeriesRenderer adds, getSeriesRendererAt gets,
// getSeriesRendererCount counts) and the ranges the chart view draws in: x from setXAxisMin to
// setXAxisMax; y of scale 0 from setYAxisMin to setYAxisMax, y of any scale from setYAxisMin(y, scale)
// to setYAxisMax(y, scale). A range left unset (NaN) follows the data. Every other setter is accepted
// only: the plain view draws lines alone.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XYMultipleSeriesRenderer {
    final List<XYSeriesRenderer> renderers = new ArrayList<>();
    public double xMin = Double.NaN;
    public double xMax = Double.NaN;
    public final double[] yMin;
    public final double[] yMax;

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scales) {
        yMin = new double[scales];
        yMax = new double[scales];
        Arrays.fill(yMin, Double.NaN);
        Arrays.fill(yMax, Double.NaN);
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public void setXAxisMin(double x) {
        xMin = x;
    }

    public void setXAxisMax(double x) {
        xMax = x;
    }

    public void setYAxisMin(double y) {
        yMin[0] = y;
    }

    public void setYAxisMax(double y) {
        yMax[0] = y;
    }

    public void setYAxisMin(double y, int scale) {
        yMin[scale] = y;
    }

    public void setYAxisMax(double y, int scale) {
        yMax[scale] = y;
    }

    /**
     * This setter and the others below store nothing in this stub, so text sizes, margins,
     * colours, labels, zoom and pan leave the drawing unchanged, while achartengine applies them
     * to the chart.
     */
    public void setAxisTitleTextSize(float value) {
    }

    public void setChartTitleTextSize(float value) {
    }

    public void setLabelsTextSize(float value) {
    }

    public void setLegendTextSize(float value) {
    }

    public void setPointSize(float value) {
    }

    public void setMargins(int[] values) {
    }

    public void setZoomRate(float value) {
    }

    public void setZoomButtonsVisible(boolean value) {
    }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
    }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
    }

    public void b0(boolean value) {
    }

    public void a0(boolean value) {
    }

    public void Z(boolean value) {
    }

    public void R(boolean value) {
    }

    public void setZoomEnabled(boolean value) {
    }

    public void Q(boolean value) {
    }

    public void setAntialiasing(boolean value) {
    }

    public void S(boolean value) {
    }

    public void c0(boolean value) {
    }

    public void setApplyBackgroundColor(boolean value) {
    }

    public void setLegendHeight(int value) {
    }

    public void setXLabels(int value) {
    }

    public void setYLabels(int value) {
    }

    public void Y(int value) {
    }

    public void setXLabelsAlign(Paint.Align align) {
    }

    public void setYAxisAlign(Paint.Align align, int scale) {
    }

    public void setYLabelsAlign(Paint.Align align, int scale) {
    }

    public void setBackgroundColor(int color) {
    }

    public void setMarginsColor(int color) {
    }

    public void setLabelsColor(int color) {
    }

    public void setXLabelsColor(int color) {
    }

    public void setAxesColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setGridColor(int color, int scale) {
    }
}
