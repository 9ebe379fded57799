// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Short names and members exactly as the chart code (act_history) calls them.
// The chart's renderer: the series renderers (a adds, m gets, n counts) and the ranges the chart view
// draws in: x from o1 to m1; y of scale 0 from w1 to u1, y of any scale from x1 to v1. A range left
// unset (NaN) follows the data. Every other setter is accepted only: the plain view draws lines alone.
package org.achartengine.h;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class d {
    final List<e> renderers = new ArrayList<>();
    public double xMin = Double.NaN;
    public double xMax = Double.NaN;
    public final double[] yMin;
    public final double[] yMax;

    public d() {
        this(1);
    }

    public d(int scales) {
        yMin = new double[scales];
        yMax = new double[scales];
        Arrays.fill(yMin, Double.NaN);
        Arrays.fill(yMax, Double.NaN);
    }

    public void a(e renderer) {
        renderers.add(renderer);
    }

    public e m(int index) {
        return renderers.get(index);
    }

    public int n() {
        return renderers.size();
    }

    public void o1(double x) {
        xMin = x;
    }

    public void m1(double x) {
        xMax = x;
    }

    public void w1(double y) {
        yMin[0] = y;
    }

    public void u1(double y) {
        yMax[0] = y;
    }

    public void x1(double y, int scale) {
        yMin[scale] = y;
    }

    public void v1(double y, int scale) {
        yMax[scale] = y;
    }

    public void g1(float value) {
    }

    public void P(float value) {
    }

    public void U(float value) {
    }

    public void W(int value) {
    }

    public void k1(float value) {
    }

    public void X(int[] values) {
    }

    public void h0(float value) {
    }

    public void f0(boolean value) {
    }

    public void j1(boolean a, boolean b) {
    }

    public void B1(boolean a, boolean b) {
    }

    public void b0(boolean value) {
    }

    public void a0(boolean value) {
    }

    public void Z(boolean value) {
    }

    public void R(boolean value) {
    }

    public void g0(boolean value) {
    }

    public void Q(boolean value) {
    }

    public void L(boolean value) {
    }

    public void S(boolean value) {
    }

    public void c0(boolean value) {
    }

    public void M(boolean value) {
    }

    public void V(int value) {
    }

    public void q1(int value) {
    }

    public void y1(int value) {
    }

    public void Y(int value) {
    }

    public void r1(Paint.Align align) {
    }

    public void t1(Paint.Align align, int index) {
    }

    public void z1(Paint.Align align, int index) {
    }

    public void O(int color) {
    }

    public void i1(int color) {
    }

    public void T(int color) {
    }

    public void s1(int color) {
    }

    public void N(int color) {
    }

    public void A1(int a, int b) {
    }

    public void h1(int a, int b) {
    }
}
