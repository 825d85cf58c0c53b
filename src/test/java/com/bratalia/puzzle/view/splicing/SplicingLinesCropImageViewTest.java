/*
 * Tests how SplicingLinesCropImageView keeps its horizontal band, moved by touch, within the
 * displayed bitmap. The view is measured and laid out by hand at 300x400. The band's screen
 * position is read from the CropEdge constants, which as enum constants hold one set of values for
 * the whole process. drag sends a down, each move and an up at x 150, the view's centre.
 */
package com.bratalia.puzzle.view.splicing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.puzzle.core.crop.window.CropEdge;

@RunWith(RobolectricTestRunner.class)
public class SplicingLinesCropImageViewTest {

    private static void drag(View view, float fromY, float... toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, fromY, 0));
        for (float y : toY) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, toY[toY.length - 1], 0));
    }

    @Test
    public void bandEdgesStayOnTheImageAndApart() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SplicingLinesCropImageView view = new SplicingLinesCropImageView(parent.getContext());
        parent.addView(view);
        // A 100x200 bitmap fitted into 300x400: shown 200x400 at x 50..250.
        view.setImageBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);
        // The band starts as the bottom fifth.
        assertEquals(320, CropEdge.TOP.getCoordinate(), 0.01);
        assertEquals(400, CropEdge.BOTTOM.getCoordinate(), 0.01);
        assertEquals(50, CropEdge.LEFT.getCoordinate(), 0.01);

        // The top edge, dragged above the view, stops at 0, the image's top.
        drag(view, 320, -100);
        assertEquals(0, CropEdge.TOP.getCoordinate(), 0.01);
        // The bottom edge, pulled below the view and then back up, ends where the finger stops: y
        // 100.
        drag(view, 400, 900, 100);
        assertEquals(100, CropEdge.BOTTOM.getCoordinate(), 0.01);
        // Moving the band keeps its height and stops at the image's bottom.
        drag(view, 50, 1000);
        assertEquals(300, CropEdge.TOP.getCoordinate(), 0.01);
        assertEquals(400, CropEdge.BOTTOM.getCoordinate(), 0.01);
        // Screen rows 300..400 at scale 2 are bitmap rows 150..200. The box reads left 0, top 150,
        // width 100 and height 50, then the bitmap's 100x200.
        assertArrayEquals(new int[]{0, 150, 100, 50, 100, 200}, view.getCropBox());
        // The bottom edge can't pass the top one.
        drag(view, 400, 0);
        assertEquals(300 + CropEdge.MIN_CROP_LENGTH_PX, CropEdge.BOTTOM.getCoordinate(), 0.01);
    }
}
