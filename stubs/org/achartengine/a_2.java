// Stand-in for the achartengine chart library: not served by any registry, and its chart renderer is
// not rebuilt. Short names and members exactly as the chart code (act_history) calls them.
// Makes the chart view: b(context, dataset, renderer, date format) gives the View that draws the
// dataset (the plain view writes no axis labels, so the date format is not used).
package org.achartengine;

import android.content.Context;

public class a_2 {
    public static b_2 b(Context context, org.achartengine.g.c dataset, org.achartengine.h.d renderer, String dateFormat) {
        return new b_2(context, dataset, renderer);
    }
}
