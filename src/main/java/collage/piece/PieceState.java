/*
 * Plain mutable record of a puzzle piece: offset, zoom, scale and rotation, clipping shapes,
 * outline and border, and state flags. It has no methods, so callers must keep the fields
 * consistent.
 */
package collage.piece;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;

public class PieceState {

    public float offsetX = 0.0f;
    public float offsetY = 0.0f;

    public int mode = 0;
    public ArrayList<PointF> points = new ArrayList<>();
    /**
     * Unlike points, pointList and pointMap start null and must be assigned before use.
     */
    public ArrayList<PointF> pointList;
    public HashMap<PointF, PointF> pointMap;
    public Path clipPath = null;
    public RectF clipRect = null;
    public RectF bounds = new RectF();
    public boolean flipped = false;
    public boolean dirty = false;
    public boolean locked = false;
    public float zoom = 1.0f;
    public boolean enabled = false;
    public String name;
    public boolean visible = false;
    public int rotation = 0;

    public int borderColor = 0;
    public boolean hasBorder = false;
    public Path outline = null;
    public RectF outlineBounds = null;

    public boolean dragging = false;
    public boolean editing = false;

    public float scale = 1.0f;
    public boolean active = false;
    public String tag;

}
