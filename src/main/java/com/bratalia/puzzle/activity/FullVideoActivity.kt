/*
 * Shows a full-screen video ad with no layout of its own. onCreate creates a TT_FullVideo and
 * starts its load with a FullVideoAdListener bound to this activity. onDestroy passes teardown to
 * the same object, and pause and resume are reported through UMPostUtils.
 */
package com.bratalia.puzzle.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.ad.config.AdSdkConfig
import app.puzzle.listener.FullVideoAdListener

import com.dotools.toutiaolibrary.TT_FullVideo
import com.dotools.umlibrary.UMPostUtils

class FullVideoActivity : AppCompatActivity() {

    private var fullVideo: TT_FullVideo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fullVideo = TT_FullVideo()
        fullVideo?.LoadTTFullVideo(
            this,
            AdSdkConfig.TT_APP_ID,
            "YOUR_FULL_VIDEO_CODE_ID",
            1,
            false,
            1,
            FullVideoAdListener(this)
        )
    }

    override fun finish() {
        super.finish()
        // Zero for both animations closes the activity without a transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        fullVideo?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }
}
