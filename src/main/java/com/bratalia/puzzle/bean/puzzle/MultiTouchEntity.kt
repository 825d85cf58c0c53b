/*
 * Keeps the shared geometry of sticker-layer items and the hit test the editors use to find what a
 * finger touched. Subclasses draw from centerX, centerY, scale and angle. In their Parcel code
 * they send the same six values through writeGeometry and readGeometry.
 */
package com.bratalia.puzzle.bean.puzzle

import android.graphics.Canvas
import android.os.Parcel
import android.os.Parcelable
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Something on the sticker layer that can be moved, scaled and rotated with the fingers. The
 * position is the centre in view pixels, the angle is in degrees, and width/height are the shown
 * (scaled) size.
 */
abstract class MultiTouchEntity : Parcelable {
    var centerX = 0f
    var centerY = 0f
    var scale = 1f
    var angle = 0f

    /** Unscaled size of the content. */
    var srcWidth = 0
    var srcHeight = 0

    /**
     * Truncated toward zero: a 101-pixel source at scale 0.5 gives 50.
     */
    val width: Int get() = (srcWidth * scale).toInt()
    val height: Int get() = (srcHeight * scale).toInt()

    abstract fun draw(canvas: Canvas)

    /**
     * The point is turned back by the entity's angle around its centre, then tested against the
     * shown box.
     */
    fun containsPoint(x: Float, y: Float): Boolean {
        val rad = Math.toRadians(-angle.toDouble())
        val dx = x - centerX
        val dy = y - centerY
        val localX = dx * cos(rad) - dy * sin(rad)
        val localY = dx * sin(rad) + dy * cos(rad)
        // Example: centre (100, 100), angle 90, size 200 by 40; the point (100, 180) turns into
        // local (80, 0), which lies inside the half-sizes 100 and 20.
        return abs(localX) <= width / 2.0 && abs(localY) <= height / 2.0
    }

    /** Read order must match writeGeometry. */
    protected fun readGeometry(parcel: Parcel) {
        centerX = parcel.readFloat()
        centerY = parcel.readFloat()
        scale = parcel.readFloat()
        angle = parcel.readFloat()
        srcWidth = parcel.readInt()
        srcHeight = parcel.readInt()
    }

    protected fun writeGeometry(parcel: Parcel) {
        parcel.writeFloat(centerX)
        parcel.writeFloat(centerY)
        parcel.writeFloat(scale)
        parcel.writeFloat(angle)
        parcel.writeInt(srcWidth)
        parcel.writeInt(srcHeight)
    }

    override fun describeContents(): Int {
        return 0
    }
}
