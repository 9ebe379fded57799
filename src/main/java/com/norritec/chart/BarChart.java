/*
 * Draws bars for a list of values against a y axis with evenly spaced ticks. Callers set the data
 * and settings, then call updateScale so yMax fits the data before drawing; until then yMax stays
 * at 1. onDraw works out the plot area from the view size and text size, then draws ticks, bars,
 * axes and labels in that order. It reuses one Paint and changes its colour and alignment before
 * each part.
 */
package com.norritec.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Bar chart view: one bar per value, numbered from 1 under the x axis (the statistics screen
 * passes 12 months), and a y axis from yMin to the top set by updateScale() in yDivisions steps.
 * The y label is drawn above the y axis and the x label under the numbers.
 */
public class BarChart extends View {
    ArrayList<Float> data = new ArrayList<Float>();
    String xLabel = "";
    String yLabel = "";
    int yDivisions = 5;
    int decimals = 1;
    float yMin = 0f;
    float yMax = 1f;
    int barColor = Color.RED;
    int axisColor = Color.BLACK;
    int labelColor = Color.BLACK;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXLabel(String label) {
        xLabel = label;
    }

    public void setYLabel(String label) {
        yLabel = label;
    }

    public void setData(ArrayList<Float> values) {
        // The list is kept, not copied, so later changes to it show on the next draw and
        // updateScale.
        data = values;
    }

    public void setYDivisions(int divisions) {
        yDivisions = divisions;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public void setYMin(float min) {
        yMin = min;
    }

    public void setBarColor(int color) {
        barColor = color;
    }

    public void setAxisColor(int color) {
        axisColor = color;
    }

    public void setLabelColor(int color) {
        labelColor = color;
    }

    /**
     * Sets the top of the y axis so that each division is a round step (1, 2 or 5 times a power
     * of ten) and the largest value fits. Without values above yMin each step is 1.
     */
    public void updateScale() {
        float max = yMin;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) > max) max = data.get(i);
        }
        // Example: yMin 0, largest value 37, 5 divisions: step 7.4, power 1, n 7.4 rounds up to
        // 10, so yMax is 50 with ticks every 10.
        double step = (max - yMin) / yDivisions;
        // When all values are at or below yMin, step is 0, and log10 of 0 is undefined. A step of
        // 1 is used instead, so yMax becomes yMin plus yDivisions.
        if (step <= 0) step = 1;
        double power = Math.pow(10, Math.floor(Math.log10(step)));
        double n = step / power;
        // n lies in [1,10), so the step is rounded up to the next of 1, 2, 5 or 10 times power,
        // never down.
        double round_step = (n <= 1 ? 1 : (n <= 2 ? 2 : (n <= 5 ? 5 : 10))) * power;
        yMax = (float) (yMin + round_step * yDivisions);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float text_size = 12 * density;
        paint.setTextSize(text_size);
        paint.setStrokeWidth(density);

        String tick_format = "%." + decimals + "f";
        // The left margin is sized from the text of yMax at the set decimals, plus a gap.
        float left = paint.measureText(String.format(tick_format, yMax)) + 8 * density;
        float right = getWidth() - 8 * density;
        float top = text_size * 2;
        float bottom = getHeight() - text_size * 3;
        // A view too small for the margins draws nothing.
        if (right <= left || bottom <= top) return;

        // y axis ticks and values
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= yDivisions; i++) {
            float y = bottom - i * (bottom - top) / yDivisions;
            paint.setColor(axisColor);
            canvas.drawLine(left - 3 * density, y, left, y, paint);
            paint.setColor(labelColor);
            canvas.drawText(String.format(tick_format, yMin + i * (yMax - yMin) / yDivisions), left - 4 * density, y + text_size / 3, paint);
        }

        // bars with their numbers under the x axis
        int n = data.size();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            float slot = (right - left) / n;
            float x = left + slot * i + slot / 2;
            // Values are clamped to the axis range, so a value above yMax stops at the top and one
            // below yMin gets no height.
            float v = Math.min(Math.max(data.get(i), yMin), yMax);
            float y = bottom - (v - yMin) / (yMax - yMin) * (bottom - top);
            paint.setColor(barColor);
            canvas.drawRect(x - slot * 0.3f, y, x + slot * 0.3f, bottom, paint);
            paint.setColor(labelColor);
            canvas.drawText(String.valueOf(i + 1), x, bottom + text_size * 1.2f, paint);
        }

        // axes
        paint.setColor(axisColor);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // axis labels
        paint.setColor(labelColor);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(yLabel, left, top - text_size * 0.8f, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(xLabel, (left + right) / 2, bottom + text_size * 2.6f, paint);
    }
}
