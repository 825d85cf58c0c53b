/*
 * Robolectric tests of the app's start: the privacy dialog, the pulled splash ad with its
 * countdown, and the hand-off to the home screen. The first test writes a local image and a JSON
 * config, points the "splash_config_url" preference at them, agrees, waits for the ad, steps the
 * countdown in virtual seconds and opens MainActivity from the intent the splash leaves. The
 * second test declines, then agrees in the second dialog, and checks that a later run skips the
 * dialog. shot() renders the current screen, with any dialog dimmed over it, to a PNG.
 */
package com.bratalia.puzzle.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import app.privacy.PrivacyDialog;

import com.linawlkj.ysbappp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import splash.cache.JsonCacheHelper;

/**
 * The start as a user meets it. The first test is also the program's launcher: it writes a PNG of
 * each screen it passes under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherAgreesShowsThePulledSplashAndLandsOnHome() throws Exception {
        // The config URL setting points at a local file holding a self-served image ad.
        File img = new File(app.getFilesDir(), "ad.png");
        // A solid 360×480 image that the splash shows as a self-served ad.
        Bitmap ad = Bitmap.createBitmap(360, 480, Bitmap.Config.ARGB_8888);
        ad.eraseColor(0xFF42A5F5);
        try (FileOutputStream out = new FileOutputStream(img)) {
            ad.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File json = new File(app.getFilesDir(), "splash.json");
        // One SELF ad whose image URI points at the local PNG, so the pull and the image load need
        // no network.
        Files.write(json.toPath(), ("{\"statusCode\":200,\"data\":[{\"adIsOpen\":true,\"adSupportType\":\"SELF\","
                + "\"adVid\":\"launch01\",\"oldSelfDataMap\":{\"mtImage\":\"" + Uri.fromFile(img)
                + "\",\"mtUrl\":\"https://example.com/\",\"mtType\":\"OPEN\"}}]}").getBytes(StandardCharsets.UTF_8));
        // commit() writes synchronously, so the URL is stored before the activity is created and
        // reads it.
        app.getSharedPreferences("dotools_config", 0).edit()
                .putString("splash_config_url", Uri.fromFile(json).toString()).commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // A first run has no stored agreement, so the privacy dialog shows before anything else.
        assertTrue(privacy.isShowing());
        shot(splash, privacy, "1_privacy.png");

        privacy.findViewById(R.id.user_privacy_ok).performClick();
        assertFalse(privacy.isShowing());
        assertTrue(app.getSharedPreferences("tools_config", 0).getBoolean("PrivacyAgreed", false));
        // The pull and the image load run on their own threads and answer on the main thread.
        TextView skip = splash.findViewById(R.id.skipText);
        // Up to 500 rounds of about 20 ms each; the skip text becomes visible only once the ad
        // image is on screen.
        for (int i = 0; i < 500 && skip.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The countdown counts 6 down to 0 once a second and ends the splash one second later.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("跳过 5", skip.getText().toString());
        shot(splash, null, "2_splash.png");
        // The pulled config has been stored as one row in the JSON cache database.
        assertEquals(1, JsonCacheHelper.getInstance(app, "IDO_SPLASH_JSON_CACHE.db", null, 1)
                .getReadableDatabase().query("JSON_CACHE", null, null, null, null, null, null).getCount());

        // After five more seconds the count reaches 0, but the splash does not finish yet.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(splash.isFinishing());
        // Finishing comes one second after 0; two seconds leave a margin.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity receives isSplash set to true, which its praise dialog depends on.
        assertTrue(next.getBooleanExtra("isSplash", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shot(main, null, "3_home.png");
    }

    @Test
    public void disagreeOffersASecondChanceThatBackCannotDismiss() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.user_privacy_none).performClick();
        Dialog disagree = ShadowDialog.getLatestDialog();
        assertNotSame(privacy, disagree);
        // The second dialog ignores back, so it stays showing.
        disagree.onBackPressed();
        assertTrue(disagree.isShowing());

        // Reconsidering agrees; with no config URL and nothing cached the splash ends at once.
        disagree.findViewById(R.id.user_privacy_ok).performClick();
        // With no config URL and nothing cached there is no ad to wait for, so agreeing finishes
        // the splash at once.
        assertTrue(splash.isFinishing());
        assertTrue(shadowOf(splash).getNextStartedActivity().getBooleanExtra("isSplash", false));

        // A later run goes straight to the splash.
        int dialogs = ShadowDialog.getShownDialogs().size();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The stored agreement means no new dialog appears on the next run.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(again.isFinishing());

        // The privacy dialog shows again after it was dismissed.
        PrivacyDialog dialog = new PrivacyDialog(again);
        dialog.showDialog();
        // Dismissing must leave the dialog able to show again on the next showDialog().
        dialog.dismissDialog();
        dialog.showDialog();
        assertTrue(dialog.dialog.isShowing());
    }

    /** Draws the activity, and a dialog dimmed over it, into target/screens/NAME. */
    static void shot(Activity activity, Dialog dialog, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the qualifiers fix at 720×1280
        // pixels (360×640 dp at xhdpi).
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // The dim is painted over the activity before the dialog, so the dialog stays
            // undimmed.
            canvas.drawColor(0x99000000);
            // Centres the dialog: a 600×400 dialog on the 720×1280 bitmap is shifted by (60, 440).
            canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // The path is relative to the working directory the tests run in.
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
