// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Only the members the chart code (act_history) calls.
// The chart view: draws each series of the dataset as a plain line in its series renderer's colour and
// width, inside the x/y ranges set on the renderer (the scale of the series picks its y range).
// repaint() redraws it after the code changed the renderer.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class GraphicalView extends View {
    final org.achartengine.model.XYMultipleSeriesDataset dataset;
    final org.achartengine.renderer.XYMultipleSeriesRenderer renderer;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, org.achartengine.model.XYMultipleSeriesDataset dataset, org.achartengine.renderer.XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.STROKE);
    }

    public void repaint() {
        // Calls invalidate() directly, so this stub must be called on the UI thread;
        // achartengine's repaint() posts the invalidate through a handler instead.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float w = getWidth() - left - getPaddingRight();
        float h = getHeight() - top - getPaddingBottom();
        canvas.save();
        canvas.clipRect(left, top, left + w, top + h);
        // Only the series lines are drawn here, with no axes, labels, grid, legend or point
        // markers, all of which achartengine draws.
        for (int i = 0; i < dataset.series.size() && i < renderer.getSeriesRendererCount(); i++) {
            org.achartengine.model.XYSeries s = dataset.series.get(i);
            if (s.points.isEmpty()) continue;
            double x0 = renderer.xMin, x1 = renderer.xMax;
            double y0 = renderer.yMin[s.scale], y1 = renderer.yMax[s.scale];
            if (Double.isNaN(x0)) x0 = s.points.get(0)[0];
            if (Double.isNaN(x1)) x1 = s.points.get(s.points.size() - 1)[0];
            if (Double.isNaN(y0)) y0 = s.getMinY();
            if (Double.isNaN(y1)) y1 = s.getMaxY();
            double dx = x1 > x0 ? x1 - x0 : 1;
            double dy = y1 > y0 ? y1 - y0 : 1;
            Path path = new Path();
            for (int p = 0; p < s.points.size(); p++) {
                double[] pt = s.points.get(p);
                float px = (float) (left + (pt[0] - x0) / dx * w);
                float py = (float) (top + h - (pt[1] - y0) / dy * h);
                if (p == 0) path.moveTo(px, py);
                else path.lineTo(px, py);
            }
            org.achartengine.renderer.XYSeriesRenderer r = renderer.getSeriesRendererAt(i);
            paint.setColor(r.color);
            paint.setStrokeWidth(r.width);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }
}
