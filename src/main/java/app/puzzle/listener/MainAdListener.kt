/*
 * Handles the same callbacks as FullVideoAdListener, with event names prefixed main_, and each
 * event goes through the application context. Neither close nor load failure finishes
 * MainActivity.
 */
package app.puzzle.listener

import com.dotools.toutiaolibrary.TT_FullVideo
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.puzzle.activity.MainActivity

/**
 * Sends the home screen's full-screen video show, click, load and load-failure events to
 * UMPostUtils. Closing the video leaves the home screen as it is.
 */
class MainAdListener(val activity: MainActivity) : TT_FullVideo.FullVideoListener {
    override fun onLoad() {
        UMPostUtils.onEvent(activity.applicationContext, "main_fullvideo_pullsucceed")
    }

    override fun onShow() {
        UMPostUtils.onEvent(activity.applicationContext, "main_fullvideo_show")
    }

    override fun onClick() {
        UMPostUtils.onEvent(activity.applicationContext, "main_fullvideo_click")
    }

    /**
     * Empty: closing sends no event.
     */
    override fun onClose() {
    }

    override fun onError(code: Int, msg: String?) {
        val map: MutableMap<String, String> = HashMap()
        // A null msg shows as the text null in the single "error" entry.
        map["error"] = "code:$code msg:$msg"
        UMPostUtils.onEventMap(activity.applicationContext, "main_fullvideo_pullfailed", map)
    }
}
