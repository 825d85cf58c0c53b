// Stand-in for the maker's TT splash ad bridge: there is no ad SDK, so every load answers
// "no fill" through the listener's onError (posted on the main thread).
package api.txSplash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class Splash_API_TT {
    private static final Splash_API_TT INSTANCE = new Splash_API_TT();

    public interface SplashListener {
        void onLoaded();

        void onError(int code, String message);

        void onTimeout();

        void onClicked();

        void onTimeOver();

        void onSkip();

        void onShow();
    }

    private Splash_API_TT() {
    }

    public static Splash_API_TT getInstance() {
        return INSTANCE;
    }

    public void LoadSplash(Context context, String appId, String posId, ViewGroup container, int timeout,
                           final SplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(-1, "no fill"));
    }
}
