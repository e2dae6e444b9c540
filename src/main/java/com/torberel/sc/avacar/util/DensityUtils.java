package com.torberel.sc.avacar.util;

import android.content.Context;

public class DensityUtils {

    /** dp to pixels on the context's display, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
