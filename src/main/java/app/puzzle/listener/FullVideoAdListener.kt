/*
 * TT_FullVideo drives these callbacks, and each event is posted with the application context.
 * onClose and onError are the only callbacks that finish FullVideoActivity.
 */
package app.puzzle.listener

import com.dotools.toutiaolibrary.TT_FullVideo
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.puzzle.activity.FullVideoActivity

/**
 * FullVideoActivity exists only to show the video, so it finishes once the video closes or fails
 * to load. Show, click, load and failure go to UMPostUtils.
 */
class FullVideoAdListener(val activity: FullVideoActivity) : TT_FullVideo.FullVideoListener {
    override fun onLoad() {
        UMPostUtils.onEvent(activity.applicationContext, "fullvideo_pullsucceed")
    }

    override fun onShow() {
        UMPostUtils.onEvent(activity.applicationContext, "fullvideo_show")
    }

    override fun onClick() {
        UMPostUtils.onEvent(activity.applicationContext, "fullvideo_click")
    }

    override fun onClose() {
        // Closing records no event.
        activity.finish()
    }

    override fun onError(code: Int, msg: String?) {
        val map: MutableMap<String, String> = HashMap()
        // The code and the message share one "error" entry; a null msg shows as the text null.
        map["error"] = "code:$code msg:$msg"
        UMPostUtils.onEventMap(activity.applicationContext, "fullvideo_pullfailed", map)
        activity.finish()
    }
}
