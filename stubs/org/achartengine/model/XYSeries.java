// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Only the members the chart code (act_history) calls.
// One series: a title, the scale (y axis) it is drawn against, and its (x, y) points.
// add(x, y) adds a point; getMaxY() is the largest y and getMinY() the smallest y (0 for an empty series).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    final String title;
    public final int scale;
    public final List<double[]> points = new ArrayList<>();

    public XYSeries(String title, int scale) {
        this.title = title;
        this.scale = scale;
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public double getMaxY() {
        double max = points.isEmpty() ? 0 : -Double.MAX_VALUE;
        for (double[] p : points) {
            max = Math.max(max, p[1]);
        }
        return max;
    }

    public double getMinY() {
        double min = points.isEmpty() ? 0 : Double.MAX_VALUE;
        for (double[] p : points) {
            min = Math.min(min, p[1]);
        }
        return min;
    }
}
