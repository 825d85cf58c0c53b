/*
 * Static counterparts to the six DefaultLifecycleObserver callbacks. Each takes the observer and
 * its owner and does nothing, so calling one at any lifecycle event has no effect. The owner is
 * never read, so passing a null owner cannot fail.
 */
package app.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleDefaults {
    public static void onCreate(@NonNull DefaultLifecycleObserver observer, LifecycleOwner owner) {
    }

    public static void onStart(@NonNull DefaultLifecycleObserver observer, LifecycleOwner owner) {

    }

    public static void onResume(@NonNull DefaultLifecycleObserver observer, LifecycleOwner owner) {

    }

    public static void onPause(@NonNull DefaultLifecycleObserver observer, LifecycleOwner owner) {

    }

    public static void onStop(@NonNull DefaultLifecycleObserver observer, LifecycleOwner owner) {

    }

    public static void onDestroy(@NonNull DefaultLifecycleObserver observer, LifecycleOwner owner) {

    }
}
