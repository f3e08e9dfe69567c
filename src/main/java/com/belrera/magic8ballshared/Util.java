package com.belrera.magic8ballshared;

import android.content.res.Resources;

public class Util {
    /**
     * Density-independent pixels to pixels, with the display's density.
     */
    public static float pxFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
