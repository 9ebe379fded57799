// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Short names and members exactly as the chart code (act_history) calls them.
// One series: a title, the scale (y axis) it is drawn against, and its (x, y) points.
// a(x, y) adds a point; i() is the largest y and k() the smallest y (0 for an empty series).
package org.achartengine.g;

import java.util.ArrayList;
import java.util.List;

public class d {
    final String title;
    public final int scale;
    public final List<double[]> points = new ArrayList<>();

    public d(String title, int scale) {
        this.title = title;
        this.scale = scale;
    }

    public void a(double x, double y) {
        points.add(new double[]{x, y});
    }

    public double i() {
        double max = points.isEmpty() ? 0 : -Double.MAX_VALUE;
        for (double[] p : points) {
            max = Math.max(max, p[1]);
        }
        return max;
    }

    public double k() {
        double min = points.isEmpty() ? 0 : Double.MAX_VALUE;
        for (double[] p : points) {
            min = Math.min(min, p[1]);
        }
        return min;
    }
}
