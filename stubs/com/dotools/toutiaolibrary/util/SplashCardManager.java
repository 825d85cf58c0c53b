// Stand-in for the maker's in-app splash card helper: with no ad SDK there is never a card to show.
package com.dotools.toutiaolibrary.util;

import android.app.Activity;

public final class SplashCardManager {
    private static final SplashCardManager INSTANCE = new SplashCardManager();

    private SplashCardManager() {
    }

    public static SplashCardManager getInstance() {
        return INSTANCE;
    }

    public boolean canShowInnerActivityCard() {
        return false;
    }

    public void showInnerActivitySplashCard(Activity activity) {
        // nothing to show
    }
}
