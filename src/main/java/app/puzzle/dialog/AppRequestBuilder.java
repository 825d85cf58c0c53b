/*
 * Narrows Glide's RequestBuilder so that every chained option call returns AppRequestBuilder, and
 * a chain keeps that type to the end. Each override forwards to the same method of the base class
 * and casts the result. All request state therefore stays in the base class, and this class adds
 * none. AppRequestManager.as creates these builders from its own Glide instance and context. Each
 * cast holds only while the base call returns an object of this runtime class; otherwise it throws
 * ClassCastException.
 */
package app.puzzle.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * TranscodeType is the resource class the finished request delivers; AppRequestManager.as passes
 * in whatever class it is given.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable  {

    /**
     * Passes all four arguments to the base constructor unchanged; AppRequestManager.as supplies
     * its Glide instance, itself as the manager, and its context.
     */
    public AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                        @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    public AppRequestBuilder<TranscodeType> lock() {
        // The lock flag is the base class's own, so locking goes through super.
        return (AppRequestBuilder<TranscodeType>) super.lock();
    }

    /**
     * Scales the image to fit inside the target while keeping its aspect ratio.
     */
    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> fitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> centerInside() {
        return (AppRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> circleCrop() {
        return (AppRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    /**
     * The annotation limits the multiplier to the range 0 to 1; for example, 0.5 on a 200x100
     * target asks for a 100x50 load.
     */
    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * Only the memory cache is skipped; disk caching still follows diskCacheStrategy.
     */
    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    /**
     * Width and height are in pixels and take the place of the size the target would report.
     */
    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * The key becomes part of the cache key, so a different key makes earlier cached results miss.
     */
    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> signature(@NonNull Key key) {
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    /**
     * Option<Y> and the value share Y, so the compiler rejects a value of the wrong type for the
     * option.
     */
    @Override
    @NonNull @CheckResult
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Copies the options set on the argument over this builder's current ones; AppRequestManager
     * makes the same call on AppRequestOptions.
     */
    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    /**
     * Overrides the base transition call only to narrow its return type to this builder.
     */
    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    /**
     * Replaces any listeners set before, whereas addListener below adds to them.
     */
    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> centerCrop() {
        return (AppRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    /**
     * Accepts any model; the String and Uri overloads below are overridden as well, so calls with
     * those argument types also return AppRequestBuilder.
     */
    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    /**
     * Same call as load(String), but typed as AppRequestBuilder, so callers can keep chaining without
     * casting.
     */
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> loadFromString(@Nullable String string) {
        // Calls super.load(String) directly, so changes to this class's load(String) do not reach
        // this method.
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        // The base call marks the transformation as required.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

}
