// Stand-in for the maker's splash "click eye" (small overlay ad) manager: with no ad SDK it is
// never supported.
package com.dotools.toutiaolibrary.util;

public final class SplashClickEyeManager {
    private static final SplashClickEyeManager INSTANCE = new SplashClickEyeManager();

    private SplashClickEyeManager() {
    }

    public static SplashClickEyeManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportSplashClickEye() {
        return false;
    }
}
