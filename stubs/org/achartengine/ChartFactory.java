// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Only the members the chart code (act_history) calls.
// Makes the chart view: getTimeChartView(context, dataset, renderer, date format) gives the View that
// draws the dataset (the plain view writes no axis labels, so the date format is not used).
package org.achartengine;

import android.content.Context;

public class ChartFactory {
    public static GraphicalView getTimeChartView(Context context, org.achartengine.model.XYMultipleSeriesDataset dataset, org.achartengine.renderer.XYMultipleSeriesRenderer renderer, String dateFormat) {
        // The date format is dropped here; achartengine's time chart uses it to write the x-axis
        // time labels.
        return new GraphicalView(context, dataset, renderer);
    }
}
