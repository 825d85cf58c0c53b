/*
 * Lets the user adjust the kept part of two photos. It reads the index pair, their
 * StitchBitmapData and their paths from the intent, then after 500 ms gives each bitmap, with its
 * current top and bottom, to TrimTopView or TrimBottomView. OK copies each view's cutFromTop and
 * keptHeight back into the same list and returns it as image_adjustment_request with RESULT_OK. If
 * the index or data extra is missing, the screen closes with no result. Two images shake up and
 * down until onDestroy.
 */
package com.bratalia.puzzle.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.common.base.util.BitmapUtils
import com.dotools.umlibrary.UMPostUtils
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.base.BaseActivity
import com.bratalia.puzzle.bean.StitchBitmapData
import com.bratalia.puzzle.view.stitch.TrimBottomView
import com.bratalia.puzzle.view.stitch.TrimTopView

class StitchTrimActivity : BaseActivity() {

    lateinit var adjustmentTopImg: ImageView
    lateinit var adjustmentBottomImg: ImageView
    lateinit var bottomView: TrimBottomView
    lateinit var topView: TrimTopView
    lateinit var ok: TextView
    private val shakeAnimators = ArrayList<ValueAnimator>()

    override fun getLayoutId(): Int {
        return R.layout.activity_stitch_trim
    }

    override fun initData() {
        val index = intent.getIntArrayExtra("image_adjustment_index")
        val trimData = intent.getParcelableArrayListExtra<StitchBitmapData>("image_adjustment_height")
        // photo_path must be present, or the !! throws. Element 0 is the top photo and element 1
        // the bottom one, in the order openTrim sent them.
        val path = intent.getStringArrayExtra("photo_path")!!
        postDelayed({
            if (index != null && trimData != null) {
                val topBitmap = BitmapUtils.getBitmap(path[0])
                val bottomBitmap = BitmapUtils.getBitmap(path[1])
                topView.setBitmap(topBitmap, trimData[0].top, trimData[0].bottom)
                bottomView.setBitmap(bottomBitmap, trimData[1].top, trimData[1].bottom)
                // This listener is only set after the delay, once the views have their bitmaps, so
                // before that OK has no click handler here.
                ok.setOnClickListener {
                    trimData[0].top = topView.cutFromTop
                    trimData[0].bottom = topView.keptHeight
                    trimData[1].top = bottomView.cutFromTop
                    trimData[1].bottom = bottomView.keptHeight
                    val intent: Intent = Intent().putParcelableArrayListExtra(
                        "image_adjustment_request",
                        trimData
                    )
                    setResult(RESULT_OK,intent)
                    finish()
                }
            } else {
                finish()
            }
        }, 500)
        startShakeAnimation(adjustmentTopImg,true)
        startShakeAnimation(adjustmentBottomImg,false)
    }

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.splicing_adjustment_toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        // Leaving by the toolbar sets no result, so the caller gets null data.
        toolbar.setNavigationOnClickListener { finish() }
        adjustmentTopImg = findViewById(R.id.adjustment_top_img)
        adjustmentBottomImg = findViewById(R.id.adjustment_bottom_img)
        topView = findViewById(R.id.top)
        bottomView = findViewById(R.id.bot)
        ok = findViewById(R.id.splicing_adjustment_complete)
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shaking repeats forever, so it is cancelled with the screen.
        shakeAnimators.forEach { it.cancel() }
    }

    fun startShakeAnimation(view: ImageView,startUp: Boolean) {
        // translationY runs 0 → -25 → 0 pixels for the top image, which moves up first, and 0 → 25
        // → 0 for the bottom one. Each cycle lasts 2000 ms and restarts forever.
        val shakeAnimator = ValueAnimator.ofInt(0, if (startUp) -25 else 25, 0)
        shakeAnimator.addUpdateListener {
            val animatedValue = it.getAnimatedValue() as Int
            println("$animatedValue")
            view.translationY = animatedValue.toFloat()
            view.requestLayout()
        }
        shakeAnimator.repeatMode = ValueAnimator.RESTART
        shakeAnimator.repeatCount = ValueAnimator.INFINITE
        shakeAnimator.interpolator = AccelerateDecelerateInterpolator()
        shakeAnimator.duration = 2000
        shakeAnimator.start()
        // Each animator is kept in this list so that onDestroy can cancel it.
        shakeAnimators.add(shakeAnimator)
    }
}
