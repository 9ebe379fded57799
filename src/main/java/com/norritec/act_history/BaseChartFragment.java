package com.norritec.act_history;

public abstract class BaseChartFragment
{

    protected void configureChart(org.achartengine.renderer.XYMultipleSeriesRenderer renderer, int[] color, org.achartengine.chart.PointStyle[] styles)
    {
        renderer.setAxisTitleTextSize(16f);
        renderer.setChartTitleTextSize(20);
        renderer.setLabelsTextSize(15);
        renderer.setLegendTextSize(15);
        renderer.setPointSize(5f);
        renderer.setMargins(new int[]{20, 30, 15, 20});

        // Reads styles[i] for every color, so styles needs at least color.length entries. One
        // series renderer is added per color, in order.
        for(int i=0;i<color.length; i++)
        {
            org.achartengine.renderer.XYSeriesRenderer r = new org.achartengine.renderer.XYSeriesRenderer();
            r.setColor(color[i]);
            r.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(r);
        }
    }
}
