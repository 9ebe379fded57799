package com.norritec.act_history;

public abstract class BaseChartFragment
{

    protected void configureChart(org.achartengine.h.d renderer, int[] color, org.achartengine.f.d[] dataset)
    {
        renderer.g1(16f);
        renderer.P(20);
        renderer.U(15);
        renderer.W(15);
        renderer.k1(5f);
        renderer.X(new int[]{20, 30, 15, 20});

        // Reads dataset[i] for every color, so dataset needs at least color.length entries. One
        // series renderer is added per color, in order.
        for(int i=0;i<color.length; i++)
        {
            org.achartengine.h.e r = new org.achartengine.h.e();
            r.f(color[i]);
            r.w(dataset[i]);
            renderer.a(r);
        }
    }
}
