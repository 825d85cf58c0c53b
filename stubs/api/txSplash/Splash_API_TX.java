// Stand-in for the maker's TX splash ad bridge: there is no ad SDK, so every load answers
// "no fill" through the listener's onFailed (posted on the main thread).
package api.txSplash;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class Splash_API_TX {
    private static final Splash_API_TX INSTANCE = new Splash_API_TX();

    public interface SplashListener {
        void onLoaded();

        void onFailed(String code, String msg);

        void onClick();

        void onDismissed();

        void onPresent();
    }

    private Splash_API_TX() {
    }

    public static Splash_API_TX getInstance() {
        return INSTANCE;
    }

    public void SplashTx(ViewGroup container, String posId, final SplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed("-1", "no fill"));
    }
}
