/*
 * A touch layer that keeps sticker entities in a list whose order is the drawing order.
 * ACTION_DOWN hit-tests from the top, selects the entity it finds and raises it to the end of the
 * list. Moves with one finger shift the selected entity's centre. With two fingers, scale and
 * angle are computed relative to values captured when the second finger went down. The optional
 * listener hears every selection and each double tap. createStickerBitmap renders the same list
 * off-screen for export.
 */
package com.bratalia.puzzle.view.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bratalia.puzzle.bean.puzzle.ImageEntity;
import com.bratalia.puzzle.bean.puzzle.MultiTouchEntity;

import java.util.ArrayList;

/**
 * The sticker layer above the photos. One finger drags the touched entity, two fingers scale and
 * rotate it, and a second tap on the same entity within the double-tap timeout reports a double
 * click. Touches that start on no entity are not taken, so they reach the views below.
 */
public class MyPhotoView extends View {

    public interface OnDoubleClickListener {
        void onDoubleClick(MyPhotoView photoView, MultiTouchEntity entity);

        void onEntitySelected(MyPhotoView photoView, MultiTouchEntity entity);
    }

    /**
     * The list order is the drawing order: the last entry is drawn on top and is hit first.
     */
    public ArrayList<ImageEntity> imageEntities = new ArrayList<>();
    public OnDoubleClickListener listener;
    public ImageEntity selectedEntity;

    /**
     * The previous pointer position, used for one-finger drag deltas.
     */
    public float lastX, lastY;
    /**
     * Captured when the second finger lands, so each move applies scale and rotation relative to
     * the gesture start instead of adding them up move by move.
     */
    public float startDistance, startScale, startAngle, startRotation;
    public long lastTapTime;
    public ImageEntity lastTapEntity;

    public MyPhotoView(Context context) {
        super(context);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener listener) {
        this.listener = listener;
    }

    public void setImageEntities(ArrayList<ImageEntity> entities) {
        // The list is stored as given, not copied, so the reordering on touch also changes the
        // caller's list.
        imageEntities = entities;
        invalidate();
    }

    public ArrayList<ImageEntity> getImageEntities() {
        return imageEntities;
    }

    public void addImageEntity(ImageEntity entity) {
        imageEntities.add(entity);
        // The new entity ends up last, so it is drawn on top and is hit first.
        selectedEntity = entity;
        invalidate();
    }

    public void delete(MultiTouchEntity entity) {
        imageEntities.remove(entity);
        if (selectedEntity == entity) {
            selectedEntity = null;
        }
        invalidate();
    }

    /** Frees the entities' bitmaps; loadImages decodes them again. */
    public void unloadImages() {
        for (ImageEntity entity : imageEntities) {
            entity.unload();
        }
    }

    public void loadImages(Context context) {
        for (ImageEntity entity : imageEntities) {
            entity.load(context);
        }
    }

    /**
     * Draws every entity into a new bitmap of this view's size times scale, so it lines up with a
     * photo layer rendered at the same scale.
     */
    public Bitmap createStickerBitmap(float scale) {
        // Before layout the view's size is zero, and Bitmap.createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap((int) (getWidth() * scale), (int) (getHeight() * scale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        for (ImageEntity entity : imageEntities) {
            entity.draw(canvas);
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ImageEntity entity : imageEntities) {
            entity.draw(canvas);
        }
    }

    /** The entity drawn last is on top, so the search runs from the end. */
    public ImageEntity findEntity(float x, float y) {
        for (int i = imageEntities.size() - 1; i >= 0; i--) {
            if (imageEntities.get(i).containsPoint(x, y)) {
                return imageEntities.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                ImageEntity entity = findEntity(event.getX(), event.getY());
                if (entity == null) {
                    selectedEntity = null;
                    // Returning false declines the gesture, so the rest of its events go to the
                    // views below.
                    return false;
                }
                selectedEntity = entity;
                // The touched entity moves to the top.
                imageEntities.remove(entity);
                imageEntities.add(entity);
                lastX = event.getX();
                lastY = event.getY();
                boolean doubleTap = entity == lastTapEntity
                        && event.getEventTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
                lastTapEntity = entity;
                lastTapTime = event.getEventTime();
                if (listener != null) {
                    listener.onEntitySelected(this, entity);
                    if (doubleTap) {
                        // Clearing the last tap stops a third quick tap from counting as a second
                        // double click.
                        lastTapEntity = null;
                        listener.onDoubleClick(this, entity);
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Start values are captured only when exactly two fingers are down; a third finger
                // leaves them as they were.
                if (selectedEntity != null && event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startRotation = rotation(event);
                    startScale = selectedEntity.getScale();
                    startAngle = selectedEntity.getAngle();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedEntity == null) {
                    return false;
                }
                // startDistance 0 means no pinch is under way. Example: startDistance 200, current
                // 300, startScale 1 gives a scale of 1.5.
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    selectedEntity.setScale(startScale * distance(event) / startDistance);
                    selectedEntity.setAngle(startAngle + rotation(event) - startRotation);
                } else if (event.getPointerCount() == 1) {
                    selectedEntity.setCenterX(selectedEntity.getCenterX() + event.getX() - lastX);
                    selectedEntity.setCenterY(selectedEntity.getCenterY() + event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down continues the drag from where it is.
                startDistance = 0;
                int up = event.getActionIndex();
                // Of the first two pointers, the one that is not lifting becomes the drag anchor,
                // so the entity does not jump.
                lastX = event.getX(up == 0 ? 1 : 0);
                lastY = event.getY(up == 0 ? 1 : 0);
                return true;
            default:
                // Other actions, such as UP and CANCEL, are kept only while an entity is selected.
                return selectedEntity != null;
        }
    }

    public static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * atan2 gives a result from -180 to 180 degrees. Screen y grows downward, so a second finger
     * straight below the first gives 90.
     */
    public static float rotation(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
