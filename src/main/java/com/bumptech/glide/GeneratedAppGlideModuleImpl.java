/*
 * Glide looks this class up by its fixed name in this package. Glide builds it through a
 * one-argument Context constructor. Each configuration hook is passed on to MyAppGlideModule, and
 * no manifest modules are excluded. Glide's request managers come from
 * GeneratedRequestManagerFactory. The class has to live in com.bumptech.glide so it can override
 * Glide's package-private methods.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bratalia.puzzle.util.MyAppGlideModule;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor would generate from MyAppGlideModule (the build runs no
 * processor): Glide finds this class by name, applies the app's module and makes every
 * RequestManager through GeneratedRequestManagerFactory, so Glide.with(context) returns an AppRequestManager.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyAppGlideModule appGlideModule = new MyAppGlideModule();

    /**
     * The context is unused; the constructor needs this signature only so Glide can create the
     * class.
     */
    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
