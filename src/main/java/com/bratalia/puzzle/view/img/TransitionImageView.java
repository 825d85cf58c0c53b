/*
 * A FrameImageView that can clip its photo to a mask bitmap. drawImage draws the photo with
 * imageMatrix into an offscreen layer. It then draws the mask over it in DST_IN mode, which keeps
 * the photo's pixels only where the mask has alpha, before compositing the layer back.
 * setBlurBitmap makes the frame the whole layout. recycle frees the mask together with the photo.
 */
package com.bratalia.puzzle.view.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * A picture-in-picture piece: the photo is shown only where the piece's mask is opaque (the mask
 * is stretched over the piece). Without a mask the whole piece shows, as for the background.
 */
public class TransitionImageView extends FrameImageView {
    public Bitmap mask;
    public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public TransitionImageView(Context context, Bitmap mask) {
        super(context);
        this.mask = mask;
        // DST_IN keeps the already drawn destination only where the mask has alpha and clears it
        // everywhere else.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Shows the (blurred) bitmap over a layout of the given size. The one layout mode covers the
     * whole area, cropping what sticks out.
     */
    public void setBlurBitmap(Bitmap bitmap, int layoutWidth, int layoutHeight, int layoutMode) {
        frame.set(0, 0, layoutWidth, layoutHeight);
        setImageBitmap(bitmap);
    }

    @Override
    public void drawImage(Canvas canvas) {
        if (mask == null) {
            super.drawImage(canvas);
            return;
        }
        if (bitmap == null || bitmap.isRecycled() || mask.isRecycled()) {
            return;
        }
        // The area is in the frame's local coordinates; callers translate the canvas to the
        // frame's corner first.
        RectF area = new RectF(0, 0, frame.width(), frame.height());
        // The offscreen layer confines DST_IN to the photo; without it the mask would also clear
        // whatever was drawn below on the canvas.
        int count = canvas.saveLayer(area, null);
        canvas.drawBitmap(bitmap, imageMatrix, paint);
        canvas.drawBitmap(mask, null, area, maskPaint);
        canvas.restoreToCount(count);
    }

    @Override
    public void recycle() {
        super.recycle();
        if (mask != null) {
            mask.recycle();
            // With mask null, a later drawImage call takes the maskless path.
            mask = null;
        }
    }
}
