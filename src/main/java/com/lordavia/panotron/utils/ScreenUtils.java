/*
 * Converts dp to pixels by the display density, rounded, so 10 dp at density 2.75 gives 28.
 */
package com.lordavia.panotron.utils;

import android.content.Context;

public class ScreenUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
