/*
 * Reports the show, click and load events of the save-success popup ad in PreviewImgActivity to
 * UMPostUtils as named events; both render callbacks are ignored.
 */
package app.puzzle.listener

import api.ttInteraction.Interaction_API_TT
import com.dotools.umlibrary.UMPostUtils
import com.bratalia.puzzle.activity.PreviewImgActivity

class PreviewAdListener(val activity: PreviewImgActivity) : Interaction_API_TT.TTInteractionListener {
    override fun onObShow(index: Int) {
        UMPostUtils.onEvent(activity.applicationContext, "save_succeed_pop_ad_show")
    }

    override fun onObClicked(index: Int) {
        UMPostUtils.onEvent(activity.applicationContext, "save_succeed_pop_ad_click")
    }

    override fun onLoad() {
        UMPostUtils.onEvent(activity.applicationContext, "save_succeed_pop_ad_pullsucceed")
    }

    /**
     * Failures go to a separate event whose single "error" entry holds the code and message, for
     * example "code:3 msg:null" when msg is null.
     */
    override fun onError(code: Int, msg: String?) {
        val map: MutableMap<String, String> = HashMap()
        map["error"] = "code:$code msg:$msg"
        UMPostUtils.onEventMap(activity.applicationContext, "save_succeed_pop_ad_pullfailed", map)
    }

    override fun onRenderSuccess() {

    }

    override fun onRenderFail(msg: String?, code: Int) {

    }

}
