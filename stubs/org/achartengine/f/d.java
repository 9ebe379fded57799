// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Short names and members exactly as the chart code (act_history) calls them.
// A point style for a series; the code names only POINT.
package org.achartengine.f;

public enum d {
    POINT
}
