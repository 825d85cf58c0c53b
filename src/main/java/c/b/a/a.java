package c.b.a;

import android.content.Context;

import androidx.annotation.NonNull;

import c.b.a.q.p;
import c.b.a.q.q;
import app.puzzle.dialog.AppRequestManager;

/**
 * Фабрика, создающая AppRequestManager
 */
public final class a implements p.b_2 {
    @NonNull
    @Override
    public c.b.a.l a(@NonNull c_2 root, @NonNull c.b.a.q.l scope, @NonNull q node, @NonNull Context context) {
        // Each call returns a new AppRequestManager, passing root, scope, node and context in that
        // order.
        return new AppRequestManager(root, scope, node, context);
    }
}
