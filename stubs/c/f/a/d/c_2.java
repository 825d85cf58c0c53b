// Stand-in for the HTTP library's string callback (OkGo StringCallback shape). get(url) performs a
// plain GET on a background thread and delivers onSuccess (2xx, or any readable non-HTTP URL such
// as file:) or onError on the main thread; an empty URL fails at once. cancel() drops the delivery.
package c.f.a.d;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import c.f.a.j.e_2;

public abstract class c_2 {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public abstract void onSuccess(e_2<String> response);

    public void onError(e_2<String> response) {
        Log.w("c_2", "request failed: code=" + (response == null ? "" : response.b));
    }

    /**
     * OkGo's StringCallback has no such method: there a request is built with OkGo.get(url) and
     * run with execute(callback), which also calls onStart before and onFinish after; this stub
     * has neither hook.
     */
    public void get(final String url) {
        if (url == null || url.isEmpty()) {
            deliver(new e_2<>(null, -1), false);
            return;
        }
        new Thread(() -> {
            int code = -1;
            try {
                URLConnection conn = new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                if (conn instanceof HttpURLConnection) {
                    code = ((HttpURLConnection) conn).getResponseCode();
                    if (code < 200 || code > 299) {
                        deliver(new e_2<>(null, code), false);
                        return;
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                deliver(new e_2<>(out.toString("UTF-8"), code == -1 ? 200 : code), true);
            } catch (Exception e) {
                Log.w("c_2", "GET " + url, e);
                deliver(new e_2<>(null, code), false);
            }
        }, "c_2-get").start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void deliver(final e_2<String> response, final boolean ok) {
        handler.post(() -> {
            if (cancelled) {
                return;
            }
            if (ok) {
                onSuccess(response);
            } else {
                onError(response);
            }
        });
    }
}
