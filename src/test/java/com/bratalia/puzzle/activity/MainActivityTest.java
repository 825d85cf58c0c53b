/*
 * Robolectric tests that drive the home screen through its clicks and check which screen each one
 * starts, or which toast it shows. Each test builds a MainActivity through home(), clicks views or
 * menu items, and reads the started intents from the activity's or the application's queue.
 * Permission state is switched per test through the shadow application, and the static
 * PermissionPopupManager.instance is cleared before each test. The praise test shares the
 * "tools_config" preferences across three launches, so its launches must run in that order.
 */
package com.bratalia.puzzle.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import com.dotools.privacy.AgreementActivity;
import com.dotools.privacy.PrivacyPolicyActivity;
import com.google.android.material.navigation.NavigationView;
import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.select.ImageSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import app.common.permission.PermissionPopupManager;
import app.media.ImageSelector;
import app.permission.ui.PermissionPopup;
import app.puzzle.dialog.DialogHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both storage permissions, in the order the activity is expected to request them;
     * grantPermissions and assertArrayEquals use the same array, so the order matters.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noPopupYet() {
        // The popup manager keeps its popup in a static field that outlives a single test;
        // clearing it makes the instance read after the click belong to this test's click.
        PermissionPopupManager.instance = null;
    }

    private MainActivity home(boolean isSplash) {
        // The isSplash extra only changes behaviour in the praise test; every other test passes
        // false.
        Intent intent = new Intent(app, MainActivity.class).putExtra("isSplash", isSplash);
        // setup() runs the full create, start and resume sequence, so the views and click
        // listeners exist when the test touches them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String started(Intent intent) {
        // Returning null when nothing was started lets one assertEquals also check that no screen
        // opened, as the null entries of the screens array do.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void cardWithoutPermissionShowsTheHintWhoseButtonRequestsStorage() {
        MainActivity main = home(false);
        main.findViewById(R.id.main_puzzle).performClick();
        PermissionPopup popup = PermissionPopupManager.instance.popup;
        assertTrue(popup.isShowing());
        // Without the permission the card only shows the hint, so no screen may have started yet.
        assertNull(shadowOf(app).getNextStartedActivity());

        popup.getContentView().findViewById(R.id.btn_agree).performClick();
        assertFalse(popup.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request code is compared with 111, and the same code is fed back below so that the
        // activity's result handler accepts it.
        assertEquals(111, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);

        shadowOf(app).grantPermissions(STORAGE);
        // Each 0 is PackageManager.PERMISSION_GRANTED, one per requested permission.
        main.onRequestPermissionsResult(111, STORAGE, new int[] {0, 0});
        assertEquals("获取权限成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withPermissionTheCardsOpenTheirScreens() {
        shadowOf(app).grantPermissions(STORAGE);
        MainActivity main = home(false);
        main.findViewById(R.id.main_gongge).performClick();
        // The grid screen is read from the activity's started queue while the selector screens
        // below are read from the application's; each check reads the queue its launch landed in.
        assertEquals(GongGeActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));

        main.findViewById(R.id.main_pip).performClick();
        assertEquals(ImageSelectActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
        // ImageSelector is a shared singleton that every card reconfigures, so its config is
        // checked right after the click that set it.
        assertEquals(3, ImageSelector.Companion.getInstance().config.getMaxCount());
        main.findViewById(R.id.main_edit).performClick();
        assertEquals(ImageSelectActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
        assertTrue(ImageSelector.Companion.getInstance().config.getSingleSelect());

        // Stitch shows its guide first; "no" only stops it from showing again.
        main.findViewById(R.id.main_stitch).performClick();
        // DialogHelper keeps the guide dialog in a static field; clicking its "no" button records
        // the choice and starts nothing.
        DialogHelper.dialog.findViewById(R.id.dialog_splicing_no).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The second click skips the guide because of the recorded choice and goes straight to the
        // selector.
        main.findViewById(R.id.main_stitch).performClick();
        assertEquals(ImageSelectActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
        assertEquals(2, ImageSelector.Companion.getInstance().config.getMinCount());
    }

    @Test
    public void theDrawerOpensFromTheToolbarAndItsItemsOpenTheirScreens() {
        MainActivity main = home(false);
        String label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
        assertEquals(label, ((TextView) main.findViewById(R.id.main_title)).getText().toString());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(label, ((TextView) nav.getHeaderView(0).findViewById(R.id.header_title)).getText().toString());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation toggle has no id, so every ImageButton child of the toolbar is clicked to
        // reach it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides as it is drawn: let it settle.
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Fifty rounds of 20 ms give one second of looper time, and computeScroll steps the
        // drawer's slide each round because nothing redraws it here.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        int[] items = {R.id.menu_agreement, R.id.menu_privacy, R.id.menu_my, R.id.menu_feedback};
        // Paired by index with items: "my" gives null without storage permission, and feedback
        // gives null because no mail app resolves and only a toast follows.
        String[] screens = {AgreementActivity.class.getName(), PrivacyPolicyActivity.class.getName(), null, null};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // 300 ms of looper time lets the menu action run if the activity posts or delays it
            // behind the drawer's close.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(screens[i], started(shadowOf(main).getNextStartedActivity()));
        }
        // No mail app here; "my photos" does nothing without storage permission.
        assertEquals("手机中未安装邮箱APP！请先到市场中下载", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(STORAGE);
        nav.getMenu().performIdentifierAction(R.id.menu_my, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(MyActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void thePraiseDialogComesOnTheSecondSplashLaunchAndCloseRecordsTheDay() {
        // The first splash launch only sets the baseline count of shown dialogs.
        home(true);
        int dialogs = ShadowDialog.getShownDialogs().size();
        home(true);
        // The second splash launch adds exactly one dialog, the praise dialog.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        Dialog praise = ShadowDialog.getLatestDialog();
        praise.findViewById(R.id.praise_close).performClick();
        assertFalse(praise.isShowing());
        // Today's date formatted as yyyyMMdd and read as one long, which is the form in which the
        // close button is expected to store the day.
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        assertEquals(today, app.getSharedPreferences("tools_config", 0).getLong("LastRunTime", 0));
        home(true);
        // The third launch adds no dialog because the day was recorded.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void fullVideoScreenClosesWhenTheVideoHasNoFill() {
        FullVideoActivity video = Robolectric.buildActivity(FullVideoActivity.class).setup().get();
        // Idling runs the posted callbacks, and with no video fill available one of them finishes
        // the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
    }
}
