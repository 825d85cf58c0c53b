/*
 * Keeps the crop rectangle as four floats held by the enum constants, which start at 0 until
 * initCoordinate sets them. CropHandle moves them with adjustCoordinate (clamped) or
 * initCoordinate (unclamped), and getHeight reads them.
 */
package app.puzzle.core.crop.window;

import android.graphics.RectF;

/**
 * The four edges of the crop window. Each coordinate is static to its constant, so every view
 * that uses the window shares it.
 */
public enum CropEdge {

    LEFT,
    TOP,
    RIGHT,
    BOTTOM;

    /**
     * Smallest distance kept between opposite edges, in view pixels.
     */
    public static final float MIN_CROP_LENGTH_PX = 40f;

    private float coordinate;

    public void initCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public float getCoordinate() {
        return coordinate;
    }

    /**
     * Moves this edge to the given position, kept inside the image and at least
     * MIN_CROP_LENGTH_PX away from the opposite edge.
     */
    public void adjustCoordinate(float position, RectF imageRect) {
        // The image bound is applied last and wins: with RIGHT at 20 and imageRect.left at 0, LEFT
        // ends at 0, only 20 px from RIGHT.
        switch (this) {
            case LEFT:
                // With imageRect.left at 0 and RIGHT at 300, dragging LEFT to 280 stops it at 260,
                // and dragging it to −20 stops it at 0.
                coordinate = Math.max(imageRect.left, Math.min(position, RIGHT.coordinate - MIN_CROP_LENGTH_PX));
                break;
            case TOP:
                coordinate = Math.max(imageRect.top, Math.min(position, BOTTOM.coordinate - MIN_CROP_LENGTH_PX));
                break;
            case RIGHT:
                coordinate = Math.min(imageRect.right, Math.max(position, LEFT.coordinate + MIN_CROP_LENGTH_PX));
                break;
            case BOTTOM:
                coordinate = Math.min(imageRect.bottom, Math.max(position, TOP.coordinate + MIN_CROP_LENGTH_PX));
                break;
        }
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
