// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Short names and members exactly as the chart code (act_history) calls them.
// How one series is drawn: f(colour) and v(line width in px) are used by the chart view; w(), g() and
// u() are accepted only, as the plain stand-in draws every series as a line.
package org.achartengine.h;

public class e {
    public int color = 0xff0000ff;
    public int width = 1;

    public void f(int color) {
        this.color = color;
    }

    public void w(org.achartengine.f.d style) {
    }

    public void v(int width) {
        this.width = width;
    }

    public void g(boolean value) {
    }

    public void u(boolean value) {
    }
}
