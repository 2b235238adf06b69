/*
 * Converts dp to pixels by screen density, truncating: 10 dp at 2.75 gives 27.
 */
package com.norvatix.sys.utils;

import android.content.Context;

public class DpPxCover {
    public static int convertDpToPixel(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
