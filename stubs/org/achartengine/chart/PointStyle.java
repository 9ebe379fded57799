// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Only the members the chart code (act_history) calls.
// A point style for a series; the code names only POINT.
package org.achartengine.chart;

public enum PointStyle {
    POINT
}
