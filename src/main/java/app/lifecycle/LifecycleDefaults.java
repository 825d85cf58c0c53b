package app.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Static no-op hooks for each DefaultLifecycleObserver callback; every method ignores both
 * arguments, so calling any of them never changes state.
 */
public final class LifecycleDefaults {
    public static void onCreate(@NonNull DefaultLifecycleObserver owner, LifecycleOwner dependencies) {
    }

    public static void onStart(@NonNull DefaultLifecycleObserver owner, LifecycleOwner dependencies) {

    }

    public static void onResume(@NonNull DefaultLifecycleObserver owner, LifecycleOwner dependencies) {

    }

    public static void onPause(@NonNull DefaultLifecycleObserver owner, LifecycleOwner dependencies) {

    }

    public static void onStop(@NonNull DefaultLifecycleObserver owner, LifecycleOwner dependencies) {

    }

    public static void onDestroy(@NonNull DefaultLifecycleObserver owner, LifecycleOwner dependencies) {

    }
}
