/*
 * Glide request manager that hands out AppRequestBuilder and keeps its default options as
 * AppRequestOptions. as() is where builders are made, and load(String) and load(Uri) start from
 * asDrawable(). The casts in asBitmap and asDrawable hold only if the base versions build through
 * as(), which this class overrides.
 */
package app.puzzle.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode,
                        @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options of any other class are applied onto a fresh AppRequestOptions. This method
        // therefore only ever passes AppRequestOptions to super.setRequestOptions.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> cls) {
        // Makes a new builder on each call, so options set on one returned builder do not change
        // another.
        return new AppRequestBuilder<>(glide, this, cls, context);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable String string) {
        // String and Uri loads start from asDrawable(), so they use whatever it configures.
        return asDrawable().load(string);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return asDrawable().load(uri);
    }

}
