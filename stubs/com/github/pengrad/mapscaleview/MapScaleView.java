// Stand-in for the real MapScaleView library (com.github.pengrad:mapscaleview): not served by any registry.
// A scale bar with its label: update(zoom, latitude) works out the ground metres per density pixel
// of a Web-Mercator map (156543.03392 * cos(latitude) / 2^zoom) and shows the longest round
// distance (1, 2 or 5 times a power of ten) whose bar fits in at most 100 dp.
package com.github.pengrad.mapscaleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.text.DecimalFormat;

public class MapScaleView extends View {
    private static final float MAX_WIDTH_DP = 100;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float zoom = -1;
    private double latitude;
    private float barLength;
    private String label = "";

    public MapScaleView(Context context) {
        this(context, null);
    }

    /**
     * The layout's XML attributes go only to View here and this stub reads none of them, while the
     * library takes options such as colour, text size and maximum width from its own scale
     * attributes.
     */
    public MapScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(0xff333333);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xff333333);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    public void update(float zoom, double latitude) {
        this.zoom = zoom;
        this.latitude = latitude;
        compute();
        invalidate();
    }

    private void compute() {
        barLength = 0;
        label = "";
        if (zoom < 0) return;
        float maxPx = MAX_WIDTH_DP * density;
        int available = getWidth() - getPaddingLeft() - getPaddingRight() - (int) (2 * density);
        if (available > 0) maxPx = Math.min(maxPx, available);
        double metresPerPx = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom) / density;
        double maxMetres = metresPerPx * maxPx;
        if (!(maxMetres > 0) || Double.isInfinite(maxMetres)) return;
        double power = Math.pow(10, Math.floor(Math.log10(maxMetres)));
        double first = maxMetres / power;
        double metres = (first >= 5 ? 5 : first >= 2 ? 2 : 1) * power;
        barLength = (float) (metres / metresPerPx);
        DecimalFormat format = new DecimalFormat("0.##");
        // Only one metric label and bar are made, whereas the library by default shows a second
        // scale in miles and feet as well.
        label = metres >= 1000 ? format.format(metres / 1000) + " km" : format.format(metres) + " m";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) ((MAX_WIDTH_DP + 2) * density) + getPaddingLeft() + getPaddingRight();
        int h = (int) (textPaint.getTextSize() * 1.3f + 8 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        compute();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barLength <= 0) return;
        float left = getPaddingLeft() + density;
        float textBottom = getPaddingTop() + textPaint.getTextSize();
        canvas.drawText(label, left, textBottom, textPaint);
        float y = textBottom + 6 * density;
        canvas.drawLine(left, y, left + barLength, y, linePaint);
        canvas.drawLine(left, y, left, y - 5 * density, linePaint);
        canvas.drawLine(left + barLength, y, left + barLength, y - 5 * density, linePaint);
    }
}
