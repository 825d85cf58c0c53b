package c.b.a.p;

import android.content.Context;

/**
 * The ad environment check under the name the preview screen uses.
 */
public final class f {
    private f() {
    }

    public static boolean c(Context context) {
        return f_2.c(context);
    }
}
