/*
 * Glide's RequestManagerRetriever uses this factory when it needs a request manager for a
 * lifecycle scope. It returns the app's AppRequestManager subclass in place of Glide's plain
 * RequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import app.puzzle.dialog.AppRequestManager;

/**
 * The factory that creates AppRequestManager
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @NonNull
    @Override
    public RequestManager build(@NonNull Glide root, @NonNull Lifecycle scope, @NonNull RequestManagerTreeNode node, @NonNull Context context) {
        // Each call returns a new AppRequestManager, passing root, scope, node and context in that
        // order.
        return new AppRequestManager(root, scope, node, context);
    }
}
