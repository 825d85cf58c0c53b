// Stand-in for the maker's splash "click eye" overlay helper: there is no overlay data to show.
package com.dotools.toutiaolibrary.util;

import android.view.ViewGroup;

public final class SplashClickEyeUtils {
    private SplashClickEyeUtils() {
    }

    public static void showSplashClickEyeData(ViewGroup container) {
        // nothing to show
    }
}
