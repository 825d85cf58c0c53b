// Stand-in for the maker's BD splash ad bridge: there is no ad SDK, so every load answers
// "no fill" through the listener's onFailed (posted on the main thread).
package api.txSplash;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class Splash_API_BD {
    private static final Splash_API_BD INSTANCE = new Splash_API_BD();

    public interface SplashListener {
        void onDismissed();

        void onPresent();

        void onLpClosed();

        void onFailed(String message);

        void onClick();
    }

    private Splash_API_BD() {
    }

    public static Splash_API_BD getInstance() {
        return INSTANCE;
    }

    public void LoadSplash(ViewGroup container, String appId, String posId, final SplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed("no fill"));
    }
}
