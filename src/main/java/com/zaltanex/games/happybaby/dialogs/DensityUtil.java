package com.zaltanex.games.happybaby.dialogs;

import android.content.Context;

public class DensityUtil {
    /**
     * Turns dp into pixels for the display's density, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
