/*
 * Holds one asset image for the sticker layer and keeps its decoded bitmap apart from its
 * geometry. unload frees the bitmap and load decodes it again, while centre, scale and angle stay.
 * The Parcel form carries the path, the sticker flag, the initial scale and the MultiTouchEntity
 * geometry, but never the bitmap. draw renders the image around the centre using the inherited
 * scale and angle.
 */
package com.bratalia.puzzle.bean.puzzle

import android.content.Context
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable

/**
 * An image from the app's assets (path such as "stickers/x.png") on the sticker layer. Built with
 * Resources it decodes the image at once; restored from a Parcel it has no image until load.
 */
open class ImageEntity(val path: String, res: Resources?) : MultiTouchEntity() {
    var drawable: Drawable? = null
    var isSticker = false

    /** The scale the entity starts with when load places it. */
    var initScaleFactor = 1.0
        set(value) {
            field = value
            // Setting it also resets the current scale, so assigning it after placement changes
            // the entity's shown size.
            scale = value.toFloat()
        }

    init {
        if (res != null) {
            loadDrawable(res)
        }
    }

    constructor(parcel: Parcel) : this(parcel.readString()!!, null) {
        isSticker = parcel.readInt() == 1
        // initScaleFactor is read before readGeometry because its setter overwrites scale; the
        // restored scale then replaces it.
        initScaleFactor = parcel.readDouble()
        readGeometry(parcel)
    }

    private fun loadDrawable(res: Resources) {
        val bitmap = res.assets.open(path).use { BitmapFactory.decodeStream(it) }
        drawable = BitmapDrawable(res, bitmap)
        srcWidth = bitmap.width
        srcHeight = bitmap.height
    }

    /**
     * Places the entity at the initial scale with its top-left corner at (x, y).
     */
    fun load(context: Context, x: Float, y: Float, angle: Float) {
        load(context)
        scale = initScaleFactor.toFloat()
        // Scale is set first because width and height are srcWidth and srcHeight times scale: a
        // 200-wide image at 0.5 is 100 wide, so centerX is x + 50.
        centerX = x + width / 2f
        centerY = y + height / 2f
        this.angle = angle
    }

    /** Decodes the image again after unload; position, scale and angle stay. */
    fun load(context: Context) {
        if (drawable == null) {
            loadDrawable(context.resources)
        }
    }

    fun unload() {
        (drawable as? BitmapDrawable)?.bitmap?.recycle()
        drawable = null
    }

    override fun draw(canvas: Canvas) {
        val d = drawable ?: return
        canvas.save()
        canvas.translate(centerX, centerY)
        canvas.rotate(angle)
        canvas.scale(scale, scale)
        // Half-sizes are rounded so the bounds still span the full size: a 101-wide image gets -50
        // to 51.
        d.setBounds(-srcWidth / 2, -srcHeight / 2, srcWidth - srcWidth / 2, srcHeight - srcHeight / 2)
        d.draw(canvas)
        canvas.restore()
    }

    /** Write order must match the Parcel constructor. */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeInt(if (isSticker) 1 else 0)
        parcel.writeDouble(initScaleFactor)
        writeGeometry(parcel)
    }

    companion object CREATOR : Parcelable.Creator<ImageEntity> {
        override fun createFromParcel(parcel: Parcel): ImageEntity {
            return ImageEntity(parcel)
        }

        override fun newArray(size: Int): Array<ImageEntity?> {
            return arrayOfNulls(size)
        }
    }
}
