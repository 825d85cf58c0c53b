/*
 * Shows a four-column grid of media to pick from, driven by the config held in the ImageSelector
 * singleton. initView binds the views and sets the title. initData wires the OK button and
 * schedules loadData, and it uses okText, so it needs initView to have run first. loadData runs
 * LoadMediaCoroutine with this activity on the IO dispatcher. The public showMediaList fills the
 * grid from a list. Every selection ends in finishWithSelection, which hands the picked items
 * either to the config callback or back as an activity result.
 */
package com.bratalia.puzzle.select

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LayoutAnimationController
import android.view.animation.ScaleAnimation
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.Defaults
import app.media.ImageSelector
import app.media.LoadMediaCoroutine
import com.linawlkj.ysbappp.R
import com.bratalia.puzzle.base.BaseActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ImageSelectActivity : BaseActivity() {
    var recyclerView: RecyclerView? = null
    private var loadJob: Job? = null
    private var adapter: ImageSelectListAdapter? = null
    private lateinit var emptyText: TextView
    private lateinit var okText: TextView

    override fun getLayoutId() = R.layout.activity_img_select

    override fun initData() {
        // The config must be set before this screen opens; the !! throws otherwise.
        val config = ImageSelector.getInstance().config!!
        // The OK button is wired only when singleSelect is false, which matches showMediaList
        // showing it only in that case.
        if (!config.singleSelect) {
            okText.setOnClickListener {
                val size = adapter!!.getSelectedItems().size
                val minCount = ImageSelector.getInstance().config!!.minCount
                // The size == 0 check rejects an empty pick even when minCount is 0 or less; with
                // minCount 3 and two items picked, the toast shows and the screen stays open.
                if (size == 0 || size < minCount) {
                    Toast.makeText(applicationContext, "至少选择${minCount}个", Toast.LENGTH_SHORT).show()
                } else {
                    finishWithSelection()
                }
            }
        }
        // The media load starts 500 ms after initData rather than right away.
        postDelayed({ loadData() }, 500)

    }

    override fun initView() {
        val titleText = findViewById<TextView>(R.id.select_img_title)
        val mode = ImageSelector.getInstance().config!!.selectMode
        // DEFAULT_MODE picks the "all" title, 1 picks the image title, and any other value falls
        // through to the video title.
        if (mode == Defaults.DEFAULT_MODE) {
            titleText.text = getString(R.string.img_select_all)
        } else if (mode == 1) {
            titleText.text = getString(R.string.img_select_image)
        } else {
            titleText.text = getString(R.string.img_select_video)
        }
        findViewById<Toolbar>(R.id.select_img_toolbar).setNavigationOnClickListener { _ ->
            finish()
            // Back reports onCancel only if a config and its callback are present.
            ImageSelector.getInstance().config?.callback?.onCancel()
        }
        recyclerView = findViewById(R.id.select_recyclerView)
        okText = findViewById(R.id.select_ok)
        emptyText = findViewById(R.id.empty_text)
    }

    // Cancels a running load before starting a new one.
    private fun loadData() {
        if (loadJob?.isActive == true) {
            loadJob?.cancel()
        }
        // The job is stored only so a later call can cancel it; each call builds a new scope on
        // the IO dispatcher.
        loadJob = CoroutineScope(Dispatchers.IO).launch(
            block = LoadMediaCoroutine(this)
        )
    }

    private fun finishWithSelection() {
        val imageSelector = ImageSelector.getInstance()
        // setResult runs only when this safe-call chain yields null, as when the config or its
        // callback is null; the list is then returned under "selected_data_name".
        imageSelector.config?.callback?.onSelected(adapter!!.getSelectedItems())
            ?: setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra("selected_data_name", adapter!!.getSelectedItems()))
        // finish runs on both delivery paths.
        finish()
    }

    fun showMediaList(view: RecyclerView, list: List<MediaData>?) {
        // A null or empty list shows the empty text and hides OK. If the first list is empty, no
        // adapter is created yet.
        if (list.isNullOrEmpty()) {
            emptyText.visibility = View.VISIBLE
            okText.visibility = View.INVISIBLE
        } else {
            emptyText.visibility = View.GONE
            okText.visibility = if (ImageSelector.getInstance().config!!.singleSelect) View.INVISIBLE else View.VISIBLE
            // Only the first non-empty list builds the animation, grid and adapter; later lists go
            // straight to submitList on the existing adapter.
            if (view.adapter == null || view.layoutManager == null) {
                val animationSet = AnimationSet(true)
                // Each cell scales from 10% to full size around its own centre, decelerating over
                // 300 ms.
                val scaleAnimation = ScaleAnimation(
                    0.1f, 1.0f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f
                )
                scaleAnimation.interpolator = DecelerateInterpolator()
                scaleAnimation.duration = 300
                animationSet.duration = 300
                animationSet.addAnimation(scaleAnimation)
                val layoutAnimation = LayoutAnimationController(animationSet)
                // Each item starts 0.1 of the 300 ms animation, so 30 ms, after the previous one,
                // in normal order.
                layoutAnimation.delay = 0.1f
                layoutAnimation.order = LayoutAnimationController.ORDER_NORMAL
                view.layoutAnimation = layoutAnimation
                view.layoutManager = GridLayoutManager(applicationContext, 4, RecyclerView.VERTICAL, false)
                view.setHasFixedSize(true)
                // The adapter's singleMode receives config.singleSelect, so when singleSelect is true
                // a single tap finishes the screen.
                adapter = ImageSelectListAdapter(
                    ImageSelector.getInstance().config!!.singleSelect,
                    ImageSelector.getInstance().config!!.maxCount,
                    object : ImageSelectListAdapter.SelectCallback {
                        override fun onSingleSelected() {
                            finishWithSelection()
                        }
                    }
                )
                view.adapter = adapter
                adapter?.submitList(list)
                // This makes the entry animation play on the first layout after the list arrives.
                view.scheduleLayoutAnimation()
            } else {
                adapter?.submitList(list)
            }
        }
    }

    companion object {
        /**
         * Runs r on the main thread unless the activity is destroyed first.
         */
        fun postRunnable(activity: ImageSelectActivity, r: Runnable) {
            activity.post(r)
        }
    }
}
