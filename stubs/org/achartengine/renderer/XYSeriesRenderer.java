// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Only the members the chart code (act_history) calls.
// How one series is drawn: setColor(colour) and setLineWidth(px) are used by the chart view;
// setPointStyle(), setDisplayChartValues() and setFillPoints() are accepted only, as the plain stand-in
// draws every series as a line.
package org.achartengine.renderer;

public class XYSeriesRenderer {
    public int color = 0xff0000ff;
    public float width = 1;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(org.achartengine.chart.PointStyle style) {
    }

    public void setLineWidth(float width) {
        this.width = width;
    }

    public void setDisplayChartValues(boolean value) {
    }

    public void setFillPoints(boolean value) {
    }
}
