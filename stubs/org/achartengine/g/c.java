// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Short names and members exactly as the chart code (act_history) calls them.
// The dataset: the series in the order a(series) adds them.
package org.achartengine.g;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<d> series = new ArrayList<>();

    public void a(d s) {
        series.add(s);
    }
}
