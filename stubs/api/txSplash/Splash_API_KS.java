// Stand-in for the maker's KS splash ad bridge: there is no ad SDK, so every load answers
// "no fill" through the listener's onFailed (posted on the main thread).
package api.txSplash;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class Splash_API_KS {
    private static final Splash_API_KS INSTANCE = new Splash_API_KS();

    public interface SplashListener {
        void onLoaded();

        void onFailed(int code, String msg);

        void onClick();

        void onDownloadTipsDismiss();

        void onDownloadTipsShow();

        void onDownloadTipsCancel();

        void onDismissed();

        void onPresent();

        void onSkipped();
    }

    private Splash_API_KS() {
    }

    public static Splash_API_KS getInstance() {
        return INSTANCE;
    }

    public void loadSplashKS(ViewGroup container, long posId, final SplashListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed(-1, "no fill"));
    }
}
