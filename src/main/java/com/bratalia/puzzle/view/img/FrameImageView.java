/*
 * Shows one collage cell whose photo can be panned and pinched. imageMatrix maps the photo into
 * cell pixels. setImagePath, setImageBitmap and setFrame rebuild it as a centre crop, and touch
 * events change it in place afterwards. drawImage draws the clipped cell at the origin, so the
 * parent translates by frame before calling it for the saved image.
 */
package com.bratalia.puzzle.view.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.puzzle.collage.dialog.BitmapLoader;
import app.puzzle.dialog.BitmapUtils;

/**
 * One cell of a collage: a photo that covers the cell (centre crop), clipped to the cell with
 * rounded corners. One finger moves the photo inside the cell, two fingers zoom it. The cell's
 * place in the parent is frame, in the parent's pixels.
 */
public class FrameImageView extends View {
    public Bitmap bitmap;
    public Matrix imageMatrix = new Matrix();
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public RectF frame = new RectF();
    public float corner = 0;
    public String imagePath;

    /**
     * Last single-finger position and last two-finger distance between touch events; a distance of
     * 0 means no pinch is running.
     */
    public float lastX, lastY, lastDistance;

    public FrameImageView(Context context) {
        super(context);
    }

    /** Decodes the file (downsampled) and fits it into the cell again. */
    public void setImagePath(String path) {
        imagePath = path;
        // A null or empty path clears the photo without reading any file.
        setImageBitmap(path == null || path.isEmpty() ? null : BitmapLoader.loadBitmap(path));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetMatrix();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** Sets the cell's place in the parent; the photo is fitted into it again. */
    public void setFrame(RectF frame) {
        this.frame.set(frame);
        resetMatrix();
        invalidate();
    }

    public void setCorner(float corner) {
        this.corner = corner;
        invalidate();
    }

    /** A null matrix removes the filter. */
    public void setFilter(float[] colorMatrix) {
        paint.setColorFilter(colorMatrix == null ? null : new ColorMatrixColorFilter(colorMatrix));
        invalidate();
    }

    public void resetMatrix() {
        // With no photo or an unsized cell the old matrix is kept, so the first setFrame or photo
        // that completes the pair sets it.
        if (bitmap != null && frame.width() > 0 && frame.height() > 0) {
            imageMatrix = BitmapUtils.createCenterCropMatrix(frame.width(), frame.height(),
                    bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * Draws the cell at the canvas origin in cell pixels; onDraw and the parent's output image
     * both use it.
     */
    public void drawImage(Canvas canvas) {
        // Drawing a recycled bitmap throws, so a cell freed by recycle draws nothing.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        Path clip = new Path();
        // corner is the radius of the rounded clip, in cell pixels.
        clip.addRoundRect(new RectF(0, 0, frame.width(), frame.height()), corner, corner, Path.Direction.CW);
        canvas.clipPath(clip);
        canvas.drawBitmap(bitmap, imageMatrix, paint);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawImage(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without a photo the touch is not taken, so it can reach other views.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = MyPhotoView.distance(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // The distance check keeps a zero divisor out of the ratio.
                if (event.getPointerCount() >= 2 && lastDistance > 0) {
                    float distance = MyPhotoView.distance(event);
                    // Zoom is the ratio of the finger distances, around their midpoint: fingers
                    // going from 100 to 150 pixels apart scale the photo by 1.5.
                    imageMatrix.postScale(distance / lastDistance, distance / lastDistance,
                            (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    lastDistance = distance;
                } else if (event.getPointerCount() == 1) {
                    imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Zoom stops until the next second finger. The pan goes on from the finger still
                // down, so the photo doesn't jump.
                lastDistance = 0;
                int up = event.getActionIndex();
                lastX = event.getX(up == 0 ? 1 : 0);
                lastY = event.getY(up == 0 ? 1 : 0);
                return true;
            default:
                // Other actions are still taken so the gesture keeps coming here.
                return true;
        }
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
