// Stand-in for the maker's feed (express) ad wrapper: there is no ad SDK, so every load answers
// "no fill" through the listener's onError (posted on the main thread); the container stays empty.
package com.dotools.toutiaolibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import api.ttfeed.Express_API_TT;

public class TT_Express {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void LoadTTExpress(Activity activity, String appId, String codeId, int widthDp, int heightDp,
                              int count, boolean muted, ViewGroup container,
                              final Express_API_TT.TTExpressListener listener) {
        handler.post(() -> listener.onError(-1, "no fill"));
    }
}
