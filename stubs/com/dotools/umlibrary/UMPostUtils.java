// Stand-in for the maker's analytics wrapper (a Kotlin object): every event is written to the log.
// Static methods serve Kotlin's UMPostUtils.onEvent(...); INSTANCE serves Java's UMPostUtils.INSTANCE.onEvent(...).
package com.dotools.umlibrary;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class UMPostUtils {
    public static final UMPostUtils INSTANCE = new UMPostUtils();
    private static final String TAG = "UMPostUtils";

    private UMPostUtils() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEventMap(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "event " + eventId + " " + map);
    }

    public static void onActivityPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    public static void onActivityResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onKillProcess(Context context) {
        Log.i(TAG, "kill process");
    }
}
