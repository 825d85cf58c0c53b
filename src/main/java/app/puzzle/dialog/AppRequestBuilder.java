package app.puzzle.dialog;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.factory.c_2;
import app.factory.i;
import c.b.a.p.g;
import c.b.a.p.h;
import c.b.a.t.a;
import c.b.a.t.e_2;

/**
 * Builder whose overrides return the base results cast to this class. Casts to
 * AppRequestBuilder<TranscodeType> are unchecked. At run time only the raw class is checked, so a
 * wrong TranscodeType is not caught here.
 */
public class AppRequestBuilder<TranscodeType> extends c.b.a.k implements Cloneable  {

    public AppRequestBuilder(@NonNull c_2 glide, @NonNull c.b.a.l requestManager,
                        @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    public a d() {
        // Sets t and returns this without calling super, so unlike the other overrides it skips
        // the base class logic.
        t = true;
        return this;
    }

    @Override
    @NonNull @CheckResult
    public a e() {
        return (AppRequestBuilder<TranscodeType>) super.e();
    }

    @Override
    @NonNull @CheckResult
    public a f() {
        return (AppRequestBuilder<TranscodeType>) super.f();
    }

    @Override
    @NonNull @CheckResult
    public a g() {
        return (AppRequestBuilder<TranscodeType>) super.g();
    }

    @Override
    @NonNull @CheckResult
    public a b(boolean useAnimationPool) {
        return (AppRequestBuilder<TranscodeType>) super.b(useAnimationPool);
    }

    @Override
    @NonNull @CheckResult
    public a a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        // Returns a copy typed as this builder, so chains started from a clone keep the subclass
        // methods.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @NonNull @CheckResult
    public a a(@NonNull c.b.a.p.o.k diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @Override
    @NonNull @CheckResult
    public a a(@NonNull i priority) {
        return (AppRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    @NonNull @CheckResult
    public a a(@DrawableRes int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    @NonNull @CheckResult
    public a a(boolean flag) {
        return (AppRequestBuilder<TranscodeType>) super.a(flag);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> a(int width, int height) {
        // Declares the concrete builder type, so chaining after a size call needs no cast.
        return (AppRequestBuilder<TranscodeType>) super.a(width, height);
    }

    @Override
    @NonNull @CheckResult
    public a a(@NonNull g option) {
        return (AppRequestBuilder<TranscodeType>) super.a(option);
    }

    @Override
    @NonNull @CheckResult
    public a a(@NonNull h option, @NonNull Object value) {
        return (AppRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    @NonNull @CheckResult
    public a a(@NonNull Class resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.a(resourceClass);
    }

    @Override
    @NonNull @CheckResult
    public a a(@NonNull c.b.a.p.q.c.l transformation) {
        return (AppRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @Override
    @NonNull @CheckResult
    public c.b.a.k a_5(@NonNull a requestOptions) {
        return (AppRequestBuilder<TranscodeType>) super.a_5(requestOptions);
    }

    @Override
    @NonNull @CheckResult
    public a a(@NonNull a other) {
        // Delegates to super.a_5 rather than super.a, so it shares the a_5 path above.
        return (AppRequestBuilder<TranscodeType>) super.a_5(other);
    }

    /**
     * Not an override. It only narrows the return type of the base transition call to this
     * builder.
     */
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull c.b.a.m<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.a(transitionOptions);
    }

    @Override
    @NonNull @CheckResult
    public c.b.a.k b(@Nullable e_2 requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.b(requestListener);
    }

    @Override
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> b() {
        return (AppRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    @NonNull @CheckResult
    public c.b.a.k a(@Nullable e_2 requestListener) {
        return (AppRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    @Override
    @NonNull @CheckResult
    public c.b.a.k a(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.a(model);
    }

    @Override
    @NonNull @CheckResult
    public c.b.a.k a(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.a(string);
    }

    /**
     * Same call as a(String), but typed as AppRequestBuilder, so callers can keep chaining without
     * casting.
     */
    @NonNull @CheckResult
    public AppRequestBuilder<TranscodeType> loadFromString(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.a(string);
    }

    @Override
    @NonNull @CheckResult
    public c.b.a.k a(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.a(uri);
    }

    @Override
    @NonNull @CheckResult
    public a a(@NonNull c.b.a.p.m transformation) {
        // Goes to the two-argument overload with true instead of to super, so this path always
        // passes true.
        return (AppRequestBuilder<TranscodeType>) a(transformation, true);
    }

}
