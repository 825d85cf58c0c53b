/*
 * Maps each touchable part of the crop window to the CropEdge constants it drags: one or two
 * edges, or none for CENTER, which shifts the whole window. The window's state lives in CropEdge's
 * shared values.
 */
package app.puzzle.core.crop.window;

import android.graphics.RectF;

/**
 * The places of the crop window a touch can hold.
 */
public enum CropHandle {

    TOP_LEFT(CropEdge.LEFT, CropEdge.TOP),
    TOP_RIGHT(CropEdge.RIGHT, CropEdge.TOP),
    BOTTOM_LEFT(CropEdge.LEFT, CropEdge.BOTTOM),
    BOTTOM_RIGHT(CropEdge.RIGHT, CropEdge.BOTTOM),
    LEFT(CropEdge.LEFT, null),
    TOP(null, CropEdge.TOP),
    RIGHT(CropEdge.RIGHT, null),
    BOTTOM(null, CropEdge.BOTTOM),
    CENTER(null, null);

    /**
     * verticalEdge is fed the x coordinate and horizontalEdge the y coordinate; a null edge leaves
     * that axis still.
     */
    private final CropEdge verticalEdge;
    private final CropEdge horizontalEdge;

    CropHandle(CropEdge verticalEdge, CropEdge horizontalEdge) {
        this.verticalEdge = verticalEdge;
        this.horizontalEdge = horizontalEdge;
    }

    /**
     * Moves the edges this handle holds to (x, y). For CENTER, (x, y) is the new centre of the
     * window: the window keeps its size and stays inside imageRect.
     */
    public void updateCropWindow(float x, float y, RectF imageRect) {
        if (this == CENTER) {
            float dx = x - (CropEdge.LEFT.getCoordinate() + CropEdge.RIGHT.getCoordinate()) / 2;
            float dy = y - (CropEdge.TOP.getCoordinate() + CropEdge.BOTTOM.getCoordinate()) / 2;
            // With an image 0 to 1000 wide and a window at 800 to 950 (centre 875), a touch at x
            // 1000 gives dx 125. That is clamped to 1000 − 950 = 50, so the window ends at 850 to
            // 1000.
            dx = Math.max(imageRect.left - CropEdge.LEFT.getCoordinate(), Math.min(dx, imageRect.right - CropEdge.RIGHT.getCoordinate()));
            dy = Math.max(imageRect.top - CropEdge.TOP.getCoordinate(), Math.min(dy, imageRect.bottom - CropEdge.BOTTOM.getCoordinate()));
            // initCoordinate is used because dx and dy already keep the window inside;
            // adjustCoordinate would clamp each edge against the other edge's old position.
            CropEdge.LEFT.initCoordinate(CropEdge.LEFT.getCoordinate() + dx);
            CropEdge.RIGHT.initCoordinate(CropEdge.RIGHT.getCoordinate() + dx);
            CropEdge.TOP.initCoordinate(CropEdge.TOP.getCoordinate() + dy);
            CropEdge.BOTTOM.initCoordinate(CropEdge.BOTTOM.getCoordinate() + dy);
            return;
        }
        if (verticalEdge != null) {
            verticalEdge.adjustCoordinate(x, imageRect);
        }
        if (horizontalEdge != null) {
            horizontalEdge.adjustCoordinate(y, imageRect);
        }
    }
}
