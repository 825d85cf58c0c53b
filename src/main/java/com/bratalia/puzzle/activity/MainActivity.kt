/*
 * Runs the app's home screen: a navigation drawer plus cards that each start one photo tool. A
 * card tap first checks storage permissions and, if they are missing, shows one shared permission
 * popup instead. Otherwise it logs an event and calls startProcessing with a mode number; that
 * method configures the image selector and attaches a SelectionCallback carrying the same mode, so
 * the picked images come back to the matching open…Activity method. Drawer items are handled after
 * a short delay in handleMenuItem. Intents marked isSplash, arriving through initData or
 * onNewIntent, lead to a full-screen video ad or to the praise dialog and splash cards, with the
 * flags kept in the tools_config preferences.
 */
package com.bratalia.puzzle.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.edit
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.ad.config.AdSdkConfig
import app.common.permission.PermissionPopupManager
import app.permission.ui.PermissionPopup
import app.privacy.PraiseDialog
import app.puzzle.listener.MainAdListener
import app.media.ImageSelector
import app.media.SelectCallback
import app.media.SelectConfig
import app.puzzle.dialog.DialogHelper
import app.puzzle.dialog.FileUtils
import app.puzzle.dialog.Permissions
import com.dotools.privacy.AgreementActivity
import com.dotools.privacy.PrivacyPolicyActivity
import com.dotools.toutiaolibrary.TT_FullVideo
import com.dotools.toutiaolibrary.util.SplashCardManager
import com.dotools.toutiaolibrary.util.SplashClickEyeManager
import com.dotools.toutiaolibrary.util.SplashClickEyeUtils
import com.dotools.umlibrary.UMPostUtils
import com.dtbus.ggs.KGSManager
import com.google.android.material.navigation.NavigationView
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.base.BaseActivity
import com.bratalia.puzzle.select.MediaData
import com.tools.permissions.library.DOPermissions
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, DOPermissions.DOPermissionsCallbacks {

    /**
     * The yyyyMMdd pattern turns a day into an eight-digit string that showThumbupIfNeeded
     * converts to Long. Because year, month and day appear in order of significance, a later day
     * always gives a larger number.
     */
    val dateFormat: DateFormat = SimpleDateFormat("yyyyMMdd")

    lateinit var mDrawerLayout: DrawerLayout

    lateinit var mTopImg: ImageView
    lateinit var mPuzzleCard: CardView
    lateinit var mGonggeCard: CardView
    lateinit var mSplicingCard: CardView
    lateinit var mEditCard: CardView
    lateinit var mPipCard: CardView
    lateinit var mStitchCard: CardView

    /**
     * Holds the ad object created in handleSplashIntent; each splash intent that takes the
     * full-screen path replaces it with a new instance.
     */
    var fullVideo: TT_FullVideo? = null

    /**
     * The permission popup's callback: the activity that asks for storage permission.
     */
    interface PermissionListener : PermissionPopup.Callback {
        /**
         * onClick builds an anonymous instance that returns this activity, so the popup is tied to
         * MainActivity.
         */
        fun getActivity(): Activity
    }

    /**
     * The praise dialog's callback: its close button calls onClose.
     */
    interface MainListener : PraiseDialog.PraiseListener {
        /**
         * In showThumbupIfNeeded, both onConfirm and onClose store today's day number, so either
         * button suppresses the dialog until a later day.
         */
        fun onConfirm()

        fun onClose()
    }

    /**
     * Maps the selector's mode number back to a tool. The numbers must match those passed to
     * startProcessing: 0 collage, 1 picture-in-picture, 2 edit, 3 splicing, 4 stitch. Any other
     * mode ignores the result, and cancelling does nothing.
     */
    private class SelectionCallback(
        private val mode: Int,
        private val activity: MainActivity
    ) : SelectCallback {
        override fun onCancel() {}

        override fun onSelected(result: ArrayList<MediaData>) {
            when (mode) {
                0 -> {
                    activity.openCollageActivity(result)
                }
                1 -> {
                    activity.openPipActivity(result)
                }
                2 -> {
                    activity.openEditImageActivity(result)
                }
                3 -> {
                    activity.openSplicingActivity(result)
                }
                4 -> {
                    activity.openStitchActivity(result)
                }
            }
        }
    }

    /**
     * BaseActivity inflates this layout; initView then looks up views inside it.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Handles the launching intent the same way onNewIntent handles later ones, so a splash launch
     * is processed whether or not the activity already exists.
     */
    override fun initData() {
        handleSplashIntent(intent)
    }

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar's own title is blanked, so the app label appears only in the main_title view
        // and the drawer header set below.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        val title: CharSequence = packageManager.getApplicationLabel(applicationInfo)
        findViewById<TextView>(R.id.main_title).text = title
        mDrawerLayout = findViewById(R.id.drawer_layout)
        val navView = findViewById<NavigationView>(R.id.nav_view)
        navView.setNavigationItemSelectedListener(this)
        // A null tint list makes the drawer icons draw in their own colours instead of being
        // tinted by NavigationView.
        navView.itemIconTintList = null
        navView.getHeaderView(0).findViewById<TextView>(R.id.header_title).text = title
        // The navigation (hamburger) button opens the start drawer; the view argument is not used.
        toolbar.setNavigationOnClickListener { openNavDrawer(it) }
        mTopImg = findViewById(R.id.top_img)
        mPuzzleCard = findViewById(R.id.main_puzzle)
        mGonggeCard = findViewById(R.id.main_gongge)
        mSplicingCard = findViewById(R.id.main_splicing)
        mEditCard = findViewById(R.id.main_edit)
        mPipCard = findViewById(R.id.main_pip)
        mStitchCard = findViewById(R.id.main_stitch)
        // Every card and the top image share this activity's onClick. The top image has no branch
        // in its when block, so tapping it only triggers the permission check.
        mTopImg.setOnClickListener(this)
        mPuzzleCard.setOnClickListener(this)
        mGonggeCard.setOnClickListener(this)
        mSplicingCard.setOnClickListener(this)
        mEditCard.setOnClickListener(this)
        mPipCard.setOnClickListener(this)
        mStitchCard.setOnClickListener(this)
    }

    private fun openNavDrawer(view: View){
        mDrawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * The permission gate comes before the when block, so no tool starts, and no event is logged,
     * until hasStoragePermissions returns true.
     */
    override fun onClick(v: View) {
        if(!hasStoragePermissions()){
            // PermissionPopupManager.instance is created lazily and then reused, so all taps share
            // one popup slot.
            if (PermissionPopupManager.instance == null) {
                PermissionPopupManager.instance = PermissionPopupManager()
            }
            val manager = PermissionPopupManager.instance
            val callback = object: PermissionListener{
                override fun getActivity(): Activity = this@MainActivity
            }
            // If a popup with the same message is already showing, the tap returns without
            // stacking another. A popup with a different message is dismissed and then replaced.
            val shown = manager.popup
            if (shown != null && shown.isShowing) {
                // The same hint is already on screen
                if (manager.popup.message == "1.\u8bf7\u5f00\u542f\u5b58\u50a8\u6743\u9650,\u4ee5\u4fbf\u62fc\u56fe\u529f\u80fd\u53ef\u4ee5\u6b63\u5e38\u4f7f\u7528") {
                    return
                }
                val current = manager.popup
                if (current != null && current.isShowing) {
                    manager.popup.dismiss()
                }
            }
            manager.popup = PermissionPopup(this,
                "1.\u8bf7\u5f00\u542f\u5b58\u50a8\u6743\u9650,\u4ee5\u4fbf\u62fc\u56fe\u529f\u80fd\u53ef\u4ee5\u6b63\u5e38\u4f7f\u7528",
                "", callback)
            // Anchored to the window's root view at the top with zero offsets. The method returns
            // afterwards, so the tapped card's action is dropped rather than queued.
            manager.popup.showAtLocation(window.decorView.rootView, Gravity.TOP, 0, 0)
            return
        }
        when (v.id) {
            R.id.main_puzzle -> {
                UMPostUtils.onEvent(applicationContext, "fp_pintu_click")
                startProcessing(0)
            }
            R.id.main_gongge -> {
                UMPostUtils.onEvent(applicationContext, "fp_gongge_click")
                startActivity(Intent(this@MainActivity, GongGeActivity::class.java))
            }
            R.id.main_splicing -> {
                UMPostUtils.onEvent(applicationContext, "fp_taici_click")
                startProcessing(3)
            }
            R.id.main_edit -> {
                UMPostUtils.onEvent(applicationContext, "fp_edit_click")
                startProcessing(2)
            }
            R.id.main_pip -> {
                UMPostUtils.onEvent(applicationContext, "fp_pip_click")
                startProcessing(1)
            }
            // Stitch shows a guide dialog first while ShowSplicingGuide is true, which is the
            // default when the key is missing. Once the key is false, the tap goes straight to
            // selection.
            R.id.main_stitch -> {
                UMPostUtils.onEvent(applicationContext, "fp_long_click")
                val store = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
                if (store.getBoolean("ShowSplicingGuide", true)) {
                    // onConfirm starts stitch selection. onCancel only writes
                    // ShowSplicingGuide=false and does not start selection, so after a cancel this
                    // tap does nothing but later stitch taps skip the guide.
                    val listener: DialogHelper.DialogListener = object : DialogHelper.DialogListener {
                        override fun onConfirm() {
                            startProcessing(4)
                        }

                        override fun onCancel() {
                            applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE).edit {
                                putBoolean("ShowSplicingGuide", false)
                            }
                        }
                    }

                    // The dialog is stored in the static DialogHelper.dialog, so the button
                    // handlers in DialogHelper can reach it.
                    DialogHelper.dialog = AlertDialog.Builder(this, R.style.MyDialogStyle)
                        .setView(LayoutInflater.from(this).inflate(R.layout.dialog_splicing_guide_layout, null, false).apply {
                            findViewById<TextView>(R.id.dialog_splicing_no).setOnClickListener {
                                DialogHelper.onCancelClick(listener, it)
                            }
                            findViewById<TextView>(R.id.dialog_splicing_ok).setOnClickListener {
                                DialogHelper.onOkClick(listener, it)
                            }
                        }).create()

                    // Both flags are off, so neither an outside touch nor the back key dismisses
                    // the guide; only its two buttons act on it.
                    DialogHelper.dialog!!.setCanceledOnTouchOutside(false)
                    DialogHelper.dialog!!.setCancelable(false)
                    val attributes = DialogHelper.dialog!!.window!!.attributes
                    attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
                    attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                    attributes.gravity = Gravity.CENTER
                    DialogHelper.dialog!!.window!!.attributes = attributes
                    attributes.windowAnimations = R.style.DialogAnimStyle
                    DialogHelper.dialog!!.show()
                } else {
                    startProcessing(4)
                }
            }
        }
    }

    /**
     * While the drawer is open, back closes it and returns false instead of going through the
     * default back handling. Otherwise the superclass decides.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers()
            false
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * The drawer starts closing at once, and the item's action runs 240 ms later on a posted
     * callback. Returning false means NavigationView does not mark the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        mDrawerLayout.closeDrawers()
        postDelayed({ handleMenuItem(item, this) }, 240)
        return false
    }

    /**
     * Uses the application context to start activities. The feedback intent therefore needs
     * FLAG_ACTIVITY_NEW_TASK, which is set below.
     */
    private fun handleMenuItem(item: MenuItem, activity: MainActivity) {
        when (item.itemId) {
            R.id.menu_agreement -> {
                activity.startActivity(Intent(activity.applicationContext, AgreementActivity::class.java))
            }
            R.id.menu_feedback -> {
                val context = activity.applicationContext
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:" + "feedback@puzzle.example")
                intent.putExtra(Intent.EXTRA_SUBJECT, "\u610f\u89c1\u53cd\u9988")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // resolveActivity returns null when no app handles the mailto intent; a toast is
                // shown then instead of letting startActivity throw.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    Toast.makeText(context,
                        "\u624b\u673a\u4e2d\u672a\u5b89\u88c5\u90ae\u7bb1APP\uff01\u8bf7\u5148\u5230\u5e02\u573a\u4e2d\u4e0b\u8f7d",
                        Toast.LENGTH_SHORT).show()
                }
            }
            // Without storage permission this item does nothing: no popup and no event.
            R.id.menu_my -> {
                if (activity.hasStoragePermissions()) {
                    UMPostUtils.onEvent(activity.applicationContext, "side_mypic_click")
                    activity.startActivity(Intent(activity.applicationContext, MyActivity::class.java))
                }
            }
            R.id.menu_privacy -> {
                activity.startActivity(Intent(activity.applicationContext, PrivacyPolicyActivity::class.java))
            }
        }
    }

    /**
     * Repeats the splash handling for intents delivered to an existing instance, so a new isSplash
     * intent can trigger the ad or dialog again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleSplashIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    /**
     * Forwards the result to DOPermissions after the framework call; the callbacks b and a on this
     * class are the DOPermissionsCallbacks members.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DOPermissions.a().a(this, requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    /**
     * All modes share the same base settings: no camera, no crop, selectMode 1, and a callback
     * carrying the mode. Count limits are set per mode, for example mode 0 allows 2 to 10 images
     * and mode 1 allows 1 to 3.
     */
    private fun startProcessing(mode: Int) {
        val config = SelectConfig()
        config.showCamera = false
        config.enableCrop = false
        config.selectMode = 1
        config.callback = SelectionCallback(mode, this)
        when (mode) {
            0 -> {
                config.maxCount = 10
                config.minCount = 2
            }
            1 -> {
                config.maxCount = 3
                config.minCount = 1
            }
            // Edit uses single selection, and openEditImageActivity reads only list[0].
            2 -> {
                config.singleSelect = true
            }
            3 -> {
                config.maxCount = 10
                config.minCount = 2
            }
            4 -> {
                config.maxCount = 10
                config.minCount = 2
            }
        }
        // The selector is started with the application context; the result arrives later through
        // SelectionCallback.onSelected, not through a return value.
        ImageSelector.getInstance().start(applicationContext, config)
    }

    /**
     * Sends the paths as an ArrayList<String> under imagePaths, with the image count,
     * frameImage=true and template index 1. Any exception is printed and the activity is not
     * started.
     */
    private fun openCollageActivity(list: ArrayList<MediaData>) {
        try {
            val paths = ArrayList<String>()
            for (data in list) {
                paths.add(data.path)
            }
            val hashMap = HashMap<String, String>()
            hashMap["size"] = list.size.toString()
            UMPostUtils.onEventMap(applicationContext, "pintu_pic_select", hashMap)
            val intent = Intent(this@MainActivity, CollageMakerlActivity::class.java)
            intent.putExtra("imageInTemplateCount", list.size)
            intent.putExtra("frameImage", true)
            intent.putExtra("selectedTemplateIndex", 1)
            intent.putExtra("imagePaths", paths)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same extras as the collage path, but with frameImage=false and template index 0, and the
     * analytics event is sent before the paths are built.
     */
    private fun openPipActivity(list: ArrayList<MediaData>) {
        try {
            val hashMap = HashMap<String, String>()
            hashMap["size"] = list.size.toString()
            UMPostUtils.onEventMap(applicationContext, "pip_pic_select", hashMap)
            val intent = Intent(this@MainActivity, PIPActivity::class.java)
            intent.putExtra("imageInTemplateCount", list.size)
            intent.putExtra("frameImage", false)
            intent.putExtra("selectedTemplateIndex", 0)
            val paths = ArrayList<String>()
            for (data in list) {
                paths.add(data.path)
            }
            intent.putExtra("imagePaths", paths)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If the list is empty, list[0] throws, and the catch block swallows it, so nothing opens.
     */
    private fun openEditImageActivity(list: ArrayList<MediaData>) {
        try {
            val intent = Intent(this@MainActivity, EditImgActivity::class.java)
            intent.putExtra("photo_path", list[0].path)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike collage and picture-in-picture, the paths go out as a String array under photo_path,
     * so SplicingLinesActivity must read that key in array form.
     */
    private fun openSplicingActivity(list: ArrayList<MediaData>) {
        try {
            val intent = Intent(this@MainActivity, SplicingLinesActivity::class.java)
            // The array is pre-filled with empty strings only to give it a size; every slot is
            // overwritten by the loop below.
            val paths = Array(list.size) { "" }
            for (i in list.indices) {
                paths[i] = list[i].path
            }
            intent.putExtra("photo_path", paths)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the same String array as splicing, logs its length as size, and opens StitchActivity.
     */
    private fun openStitchActivity(list: ArrayList<MediaData>) {
        try {
            val paths = Array(list.size) { "" }
            for (i in list.indices) {
                paths[i] = list[i].path
            }
            val intent = Intent(this@MainActivity, StitchActivity::class.java)
            intent.putExtra("photo_path", paths)
            val hashMap = HashMap<String, String>()
            hashMap["size"] = paths.size.toString()
            UMPostUtils.onEventMap(applicationContext, "long_number_select", hashMap)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Below API 23 this returns true without calling DOPermissions. From API 23 up, it returns the
     * result of DOPermissions.a().a over the spread storagePermissions array.
     */
    private fun hasStoragePermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DOPermissions.a().a(this, *Permissions.storagePermissions)) {
                return false
            }
        }
        return true
    }

    /**
     * Does nothing unless the isSplash extra is true. A null intent is skipped by the safe call,
     * and any exception is printed and dropped.
     */
    fun handleSplashIntent(intent: Intent?) {
        try {
            intent?.let {
                if (it.getBooleanExtra("isSplash", false)) {
                    // When the FULLSCREEN_VIDEO status is on, only the video ad path runs, and the
                    // praise dialog and splash cards are skipped for this intent.
                    if (KGSManager.getKGStatus(KGSManager.FULLSCREEN_VIDEO, applicationContext)) {
                        fullVideo = TT_FullVideo()
                        fullVideo?.LoadTTFullVideo(this, AdSdkConfig.TT_APP_ID, "YOUR_TT_FULL_VIDEO_ID", 1, false, 1, MainAdListener(this))
                    } else {
                        showThumbupIfNeeded()
                        // An in-activity splash card takes priority; the click-eye view is
                        // attached to the content root only when no card can be shown.
                        if (SplashCardManager.getInstance().canShowInnerActivityCard()) {
                            SplashCardManager.getInstance().showInnerActivitySplashCard(this)
                        } else if (SplashClickEyeManager.getInstance().isSupportSplashClickEye()) {
                            SplashClickEyeUtils.showSplashClickEyeData(findViewById<ViewGroup>(android.R.id.content))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If the DOPermissions check over fullPermissions passes, the photo directory from FileUtils
     * is created when missing. The toast is shown in either case.
     */
    override fun b(requestCode:Int,perms: MutableList<String>) {
        if (DOPermissions.a().a(this, *Permissions.fullPermissions)) {
            val file = File(FileUtils.getPhotoDir())
            if (!file.exists()) {
                file.mkdirs()
            }
        }
        Toast.makeText(applicationContext, "获取权限成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs only until ShowThumbuped becomes true; this file never writes that key.
     */
    fun showThumbupIfNeeded() {
        val store = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE)
        // On the first eligible run, ShowThumbup is still false, so the method only sets it to
        // true further below. The dialog can appear from the next splash intent onward.
        if (!store.getBoolean("ShowThumbuped", false)) {
            val lastRun = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE).getLong("LastRunTime", 0)
            val date = Date(System.currentTimeMillis())
            val formatTime = dateFormat.format(date)
            val show = applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE).getBoolean("ShowThumbup", false)
            // Show at most once per day once enabled
            if (show && (lastRun == 0L || formatTime.toLong() > lastRun)) {
                val praiseDialog = PraiseDialog(this, object : MainListener {
                    override fun onClose() {
                        onConfirm()
                    }

                    override fun onConfirm() {
                        val date = Date(System.currentTimeMillis())
                        val formatTime = dateFormat.format(date)
                        val today = formatTime.toLong()
                        applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE).edit {
                            putLong("LastRunTime", today)
                        }
                    }
                })
                // The dialog is built from praiseDialog's own builder and content view and
                // centered at wrap-content size. Outside touches do not close it.
                praiseDialog.dialog = praiseDialog.builder.setView(praiseDialog.contentView).create()
                praiseDialog.dialog.setCanceledOnTouchOutside(false)
                val attributes = praiseDialog.dialog.window!!.attributes
                attributes.width = WindowManager.LayoutParams.WRAP_CONTENT
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                attributes.gravity = Gravity.CENTER
                praiseDialog.dialog.window!!.attributes = attributes
                praiseDialog.dialog.show()
                UMPostUtils.onEvent(praiseDialog.contentView.context, "thumbup_pop_show")
                // Returning here skips the ShowThumbup write below; that write is only reached
                // when the dialog is not shown.
                return
            }
            // Reached when ShowThumbup is false or LastRunTime is today or later. Writing true is
            // harmless in the second case because the value is already true.
            applicationContext.getSharedPreferences("tools_config", MODE_PRIVATE).edit {
                putBoolean("ShowThumbup", true)
            }
        }
    }

    /**
     * The body is empty, so this callback has no effect in this activity.
     */
    override fun a(requestCode: Int, perms: MutableList<String>) {
    }
}
