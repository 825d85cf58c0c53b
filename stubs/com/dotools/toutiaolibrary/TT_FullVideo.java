// Stand-in for the maker's full-screen video ad wrapper: there is no ad SDK, so every load answers
// "no fill" through the listener's onError (posted on the main thread).
package com.dotools.toutiaolibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TT_FullVideo {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The full-screen video callbacks the app's listeners implement. */
    public interface FullVideoListener {
        void onLoad();

        void onShow();

        void onClick();

        void onClose();

        void onError(int code, String msg);
    }

    public void LoadTTFullVideo(Activity activity, String appId, String codeId, int orientation,
                                boolean muted, int count, final FullVideoListener listener) {
        handler.post(() -> listener.onError(-1, "no fill"));
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
