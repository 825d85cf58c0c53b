// Stand-in for the maker's remote ad switches: each switch is a boolean kept in SharedPreferences,
// off unless a test or a try turns it on with setKGStatus.
package com.dtbus.ggs;

import android.content.Context;

public final class KGSManager {
    public static final String GDT = "GDT";
    public static final String FULLSCREEN_VIDEO = "FULLSCREEN_VIDEO";
    private static final String PREFS = "kgs_switches";

    private KGSManager() {
    }

    public static boolean getKGStatus(String key, Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setKGStatus(String key, Context context, boolean on) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, on).apply();
    }
}
