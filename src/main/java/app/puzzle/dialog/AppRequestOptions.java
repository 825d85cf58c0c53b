package app.puzzle.dialog;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import app.factory.i;
import c.b.a.p.g;
import c.b.a.p.h;
import c.b.a.t.a;
import c.b.a.t.f_2;

/**
 * Every override casts the base result to AppRequestOptions. If a base method returns any other
 * type, the cast throws ClassCastException.
 */
public final class AppRequestOptions extends f_2 implements Cloneable {

    @Override
    @NonNull
    public a d() {
        // Sets t and returns this without calling super, so none of the base class logic runs
        // here.
        t = true;
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public a e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    @NonNull
    @CheckResult
    public a f() {
        return (AppRequestOptions) super.f();
    }

    @Override
    @NonNull
    @CheckResult
    public a g() {
        return (AppRequestOptions) super.g();
    }

    @Override
    @NonNull
    @CheckResult
    public a a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // sizeMultiplier is annotated to the range 0 to 1.
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(@NonNull c.b.a.p.o.k diskCacheStrategy) {
        return (AppRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(@NonNull i priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.a(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public a b(boolean useAnimationPool) {
        return (AppRequestOptions) super.b(useAnimationPool);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(boolean flag) {
        return (AppRequestOptions) super.a(flag);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(int width, int height) {
        return (AppRequestOptions) super.a(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(@NonNull g option) {
        return (AppRequestOptions) super.a(option);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(@NonNull h option, @NonNull Object value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(@NonNull Class resourceClass) {
        return (AppRequestOptions) super.a(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(@NonNull c.b.a.p.q.c.l transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    @Override
    @NonNull
    public a a() {
        return (AppRequestOptions) super.a();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestOptions a(@NonNull a<?> options) {
        // Declares AppRequestOptions as its return type, so callers such as AppRequestManager can
        // chain on the result without casting.
        return (AppRequestOptions) super.a(options);
    }

    @Override
    @NonNull
    @CheckResult
    public a a(@NonNull c.b.a.p.m transformation) {
        // Goes to the two-argument overload with true instead of to super. This path therefore
        // always passes true as the second argument.
        return (AppRequestOptions) a(transformation, true);
    }

    @Override
    @CheckResult
    public a clone() {
        // Keeps the subclass type on copies, under the same cast rule as the other overrides.
        return (AppRequestOptions) super.clone();
    }


}
