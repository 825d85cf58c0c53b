package app.puzzle.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.b.a.t.f_2;

/**
 * Request manager that creates AppRequestBuilder instances, so requests started here carry the
 * builder subclass.
 */
public class AppRequestManager extends c.b.a.l {

    public AppRequestManager(@NonNull c.b.a.c_2 glide, @NonNull c.b.a.q.l lifecycle, @NonNull c.b.a.q.q treeNode,
                        @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Bitmap> c() {
        return (AppRequestBuilder<Bitmap>) super.c();
    }

    @NonNull
    @CheckResult
    @Override
    public c.b.a.k d() {
        return (AppRequestBuilder) super.d();
    }

    @Override
    public void a(@NonNull f_2 options) {
        // Options of any other class are applied onto a fresh AppRequestOptions. This method
        // therefore only ever passes AppRequestOptions to super.a.
        if (options instanceof AppRequestOptions) {
            super.a(options);
        } else {
            super.a(new AppRequestOptions().a(options));
        }
    }

    @NonNull
    @CheckResult
    @Override
    public c.b.a.k a(@NonNull Class cls) {
        // Creates the subclass builder for any requested class cls.
        return new AppRequestBuilder<>(a, this, cls, b);
    }

    @NonNull
    @CheckResult
    @Override
    public c.b.a.k a(@Nullable String string) {
        // String and Uri loads start from d(), so they use whatever d() configures.
        return (AppRequestBuilder) d().a(string);
    }

    @NonNull
    @CheckResult
    @Override
    public c.b.a.k a(@Nullable Uri uri) {
        return (AppRequestBuilder) d().a(uri);
    }

}
