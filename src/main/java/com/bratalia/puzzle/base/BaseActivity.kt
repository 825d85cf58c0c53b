/*
 * Base activity whose onCreate sets the layout from getLayoutId, then calls initView before
 * initData. It pins the font scale to 1 and offers post helpers that run on the main thread, each
 * tagged with this activity as token so onDestroy can drop any still pending.
 */
package com.bratalia.puzzle.base

import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Handler
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    abstract fun initData()

    abstract fun initView()

    abstract fun getLayoutId(): Int

    /**
     * Every call resets fontScale on the returned Resources and pushes the change through
     * updateConfiguration, so text keeps the same size whatever system font setting is chosen.
     */
    override fun getResources(): Resources {
        return super.getResources().apply resource@{
            if (configuration.fontScale != 1f) {
                //还原字体大小
                configuration.apply {
                    fontScale = 1f
                }.also {
                    this@resource.updateConfiguration(it, displayMetrics)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
    }

    /**
     * Activity 销毁时主动移除消息
     */
    override fun onDestroy() {
        super.onDestroy()
        // This drops only work posted through postAt, since only those posts carry this activity
        // as token.
        handler.removeCallbacksAndMessages(this)
    }


    /**
     * 发送消息，立即执行action, 如果此时还没有退出页面，则会执行action里的代码
     */
    fun post(r: Runnable): Boolean {
        return postDelayed(r, 0)
    }

    /**
     * 发送消息，并在delayMillis毫秒后执行action, 如果此时还没有退出页面，则会执行action里的代码
     */
    fun postDelayed(r: Runnable, delayMillis: Long): Boolean {
        var delay = delayMillis
        // A negative delay is clamped, so -50 runs as soon as possible.
        if (delay < 0) {
            delay = 0
        }
        return postAt(r, SystemClock.uptimeMillis() + delay)
    }

    /**
     * 发送消息，并在uptimeMillis时刻执行action, 如果此时还没有退出页面，则会执行action里的代码
     */
    fun postAt(r: Runnable, uptimeMillis: Long): Boolean {
        return handler.postAtTime(r, this, uptimeMillis)
    }

    /**
     * 移除消息
     */
    fun removeCallback(r: Runnable) {
        handler.removeCallbacks(r)
    }
}
