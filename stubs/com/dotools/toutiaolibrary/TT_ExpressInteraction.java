// Stand-in for the maker's interstitial (express interaction) ad wrapper: there is no ad SDK, so
// every load answers "no fill" through the listener's onError (posted on the main thread).
package com.dotools.toutiaolibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import api.ttInteraction.Interaction_API_TT;

public class TT_ExpressInteraction {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void LoadTTInteraction(Activity activity, String appId, String codeId, int widthDp, int heightDp,
                                  final Interaction_API_TT.TTInteractionListener listener) {
        handler.post(() -> listener.onError(-1, "no fill"));
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
