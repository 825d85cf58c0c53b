// Stand-in for the maker's in-app web view bridge: opens the URL in the system browser
// (ACTION_VIEW, NEW_TASK since callers pass the application context).
package api.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class API_WebView {
    private static final API_WebView INSTANCE = new API_WebView();

    private API_WebView() {
    }

    public static API_WebView getInstance() {
        return INSTANCE;
    }

    public void startWebViewActivity(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("API_WebView", "no app opens " + url, e);
        }
    }
}
