// Stand-in for the maker's permission helper (EasyPermissions-like, obfuscated names):
// a() instance, a(Context, perms) has, a(Activity, rationale, code, perms) request,
// a(receiver, code, perms, results) dispatches to DOPermissionsCallbacks (b granted, a denied).
package com.tools.permissions.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DOPermissions {
    private static final DOPermissions INSTANCE = new DOPermissions();

    public interface DOPermissionsCallbacks {
        void a(int requestCode, List<String> perms);

        void b(int requestCode, List<String> perms);
    }

    private DOPermissions() {
    }

    public static DOPermissions a() {
        return INSTANCE;
    }

    public boolean a(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void a(final Activity host, String rationale, final int requestCode, final String... perms) {
        if (a(host, perms)) {
            a(host, requestCode, perms, new int[perms.length]); // all PERMISSION_GRANTED (0)
            return;
        }
        boolean explain = false;
        for (String perm : perms) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
        }
        if (!explain) {
            ActivityCompat.requestPermissions(host, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(host)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> ActivityCompat.requestPermissions(host, perms, requestCode))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    int[] results = new int[perms.length];
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    a(host, requestCode, perms, results);
                })
                .show();
    }

    public void a(Object receiver, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (receiver instanceof DOPermissionsCallbacks) {
            DOPermissionsCallbacks callbacks = (DOPermissionsCallbacks) receiver;
            if (!granted.isEmpty()) {
                callbacks.b(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.a(requestCode, denied);
            }
        }
    }
}
