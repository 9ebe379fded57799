// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Only the members the chart code (act_history) calls.
// The dataset: the series in the order addSeries(series) adds them.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    public final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }
}
