/*
 * Builds the collage canvas and exports it. The constructor takes the pieces, and build makes one
 * FrameImageView for each of them. setSpaceAndCorner then places those views from the pieces'
 * fractional bounds. onDraw paints bgBitmap under the cells, and the watermark is an extra child
 * view pinned to the bottom right. createImage redraws the cells into an export bitmap.
 * saveInstanceState and restoreInstanceState keep the watermark and each photo's matrix.
 * frameViews and pieces are parallel lists matched by index, so build must run before
 * setSpaceAndCorner, createImage or restoreInstanceState has any views to work on.
 */
package com.bratalia.puzzle.view.img;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.puzzle.dialog.BitmapUtils;
import app.puzzle.dialog.DialogHelper;
import collage.piece.PieceState;

import com.bratalia.puzzle.bean.puzzle.FilterEntity;
import com.bratalia.puzzle.view.watermark.WaterMarkBaseView;
import com.bratalia.puzzle.view.watermark.WaterMarkViewFive;
import com.bratalia.puzzle.view.watermark.WaterMarkViewOne;
import com.linawlkj.ysbappp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage canvas: one FrameImageView per piece, placed by the piece's bounds (fractions of
 * the layout) with the gap "space" around every cell and rounded corners, over an optional
 * stretched background image, with an optional watermark at the bottom right.
 */
public class FramePhotoLayout extends RelativeLayout {

    public interface OnQuickActionClickListener {
        void setBackgroundUri(Uri uri);

        void onBackgroundUriLoaded(Uri uri);

        void onBackgroundUriCleared(Uri uri);
    }

    /** DialogHelper.onWatermarkConfirm writes the typed text into this listener's layout. */
    public interface WaterMarkInputListener extends DialogHelper.WatermarkListener {
        FramePhotoLayout getPhotoLayout();
    }

    /**
     * Index i here matches frameViews.get(i); setSpaceAndCorner reads bounds by that index.
     */
    public List<PieceState> pieces;
    public List<FrameImageView> frameViews = new ArrayList<>();
    public OnQuickActionClickListener quickActionClickListener;
    /**
     * The size given to build, in layout units, not the measured size; setSpaceAndCorner and
     * createImage both work from it.
     */
    public int viewWidth, viewHeight;
    public float outputScale = 1;
    public Bitmap bgBitmap;
    /**
     * Bitmap filtering smooths the background when it is stretched to a size other than its own.
     */
    public Paint bgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** 0: no watermark; else the watermark entry's image id. */
    public int waterMarkRid = 0;
    public String waterMarkText;
    public WaterMarkBaseView waterMarkView;

    public FramePhotoLayout(Context context, List<PieceState> pieces) {
        super(context);
        this.pieces = pieces;
        setBackgroundColor(Color.WHITE);
        // A ViewGroup skips onDraw by default; without this the background bitmap would never be
        // painted.
        setWillNotDraw(false);
    }

    public void setQuickActionClickListener(OnQuickActionClickListener listener) {
        quickActionClickListener = listener;
    }

    /**
     * Creates the cells with the pieces' photos (tag = file path) for a layout of width x height;
     * createImage renders at that size times scale.
     */
    public void build(int width, int height, float scale, float space, float corner) {
        viewWidth = width;
        viewHeight = height;
        outputScale = scale;
        // The old cells are removed first, so building again replaces them instead of stacking
        // them; other children such as the watermark are kept.
        for (FrameImageView view : frameViews) {
            removeView(view);
        }
        frameViews.clear();
        for (PieceState piece : pieces) {
            FrameImageView view = new FrameImageView(getContext());
            view.setImagePath(piece.tag);
            frameViews.add(view);
            addView(view);
        }
        // The zoom argument is passed as zero.
        setSpaceAndCorner(space, corner, 0);
    }

    /**
     * The pieces are mapped into the layout less space/2 on each side, then each cell is inset by
     * space/2, so the gaps between cells and at the edges all equal space. zoom is not used here.
     */
    public void setSpaceAndCorner(float space, float corner, float zoom) {
        float w = viewWidth - space;
        float h = viewHeight - space;
        for (int i = 0; i < frameViews.size(); i++) {
            RectF bounds = pieces.get(i).bounds;
            // Example: viewWidth 1000, space 20, so w is 980. A cell from 0 to 0.5 spans 20 to
            // 490, and the next cell from 0.5 to 1 spans 510 to 980. That leaves 20 between the
            // cells and 20 at each edge.
            RectF frame = new RectF(space / 2 + bounds.left * w + space / 2, space / 2 + bounds.top * h + space / 2,
                    space / 2 + bounds.right * w - space / 2, space / 2 + bounds.bottom * h - space / 2);
            FrameImageView view = frameViews.get(i);
            // The frame keeps float precision for createImage, while the layout params below are
            // rounded to whole pixels.
            view.setFrame(frame);
            view.setCorner(corner);
            LayoutParams params = new LayoutParams(Math.round(frame.width()), Math.round(frame.height()));
            params.leftMargin = Math.round(frame.left);
            params.topMargin = Math.round(frame.top);
            view.setLayoutParams(params);
        }
    }

    public void setBgForRid(int rid) {
        // If the resource cannot be decoded the bitmap is null and onDraw paints none.
        bgBitmap = BitmapFactory.decodeResource(getResources(), rid);
        invalidate();
    }

    public void clearBgImage() {
        bgBitmap = null;
        invalidate();
    }

    /** A copy, so the caller may recycle it while the layout keeps showing its own. */
    public Bitmap getBgBitmap() {
        return bgBitmap == null ? null : bgBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Drawn over the view's background colour or gradient and under the cells. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bgBitmap != null) {
            // A null source rect takes the whole bitmap, which is stretched to the view's size
            // whatever its aspect ratio.
            canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, getWidth(), getHeight()), bgPaint);
        }
    }

    /** Null, or an entry without a matrix, removes the filter. */
    public void setFilter(FilterEntity filter) {
        // The same matrix array, or null, is handed to every cell.
        float[] matrix = filter == null ? null : filter.getColormatrix();
        for (FrameImageView view : frameViews) {
            view.setFilter(matrix);
        }
    }

    /**
     * 0 removes the watermark. The first entry with text shows the current text; picked again it
     * opens the text input. Any other entry shows the time and date.
     */
    public void setWaterMark(int rid) {
        if (rid == R.mipmap.watermark_pre_one) {
            // waterMarkRid still holds the previous choice here, which is how a repeat pick of
            // this entry is told apart from a first pick.
            if (waterMarkRid == rid) {
                showWaterMarkInput();
                return;
            }
            // The app name is used only when no text has been set yet, so typed text survives
            // switching to another entry and back.
            if (waterMarkText == null) {
                waterMarkText = getResources().getString(R.string.app_name);
            }
            waterMarkView = new WaterMarkViewOne(getContext());
            waterMarkView.setText(waterMarkText);
        } else if (rid != 0) {
            waterMarkView = new WaterMarkViewFive(getContext());
        } else {
            waterMarkView = null;
        }
        waterMarkRid = rid;
        showWaterMark();
    }

    /** Replaces a shown watermark with waterMarkView (if any), 21 dp from the right, 15 dp from the bottom. */
    public void showWaterMark() {
        // Counting down keeps the indices not yet visited valid while children are removed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof WaterMarkBaseView) {
                removeViewAt(i);
            }
        }
        if (waterMarkView != null) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            params.addRule(ALIGN_PARENT_BOTTOM);
            // The casts drop any fraction of a pixel.
            params.rightMargin = (int) BitmapUtils.dpToPx(getContext(), 21);
            params.bottomMargin = (int) BitmapUtils.dpToPx(getContext(), 15);
            addView(waterMarkView, params);
        }
    }

    public void showWaterMarkInput() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_watermark_input, null, false);
        EditText edit = view.findViewById(R.id.waterMarkEdit);
        edit.setText(waterMarkText);
        // The lambda is the single method getPhotoLayout and returns this layout, so the confirm
        // handler can reach it.
        WaterMarkInputListener listener = () -> this;
        view.findViewById(R.id.waterMarkOk).setOnClickListener(v -> DialogHelper.INSTANCE.onWatermarkConfirm(edit, listener, v));
        view.findViewById(R.id.waterMarkCancel).setOnClickListener(v -> DialogHelper.INSTANCE.dismissDialog(v));
        // The dialog goes into DialogHelper's shared field before showDialog and showKeyboard are
        // called, and they are called in that order.
        DialogHelper.dialog = new AlertDialog.Builder(getContext(), R.style.MyDialogStyle).setView(view).create();
        DialogHelper.INSTANCE.showDialog();
        DialogHelper.INSTANCE.showKeyboard(edit);
    }

    /** A new bitmap each call (null without a watermark); the caller may recycle it. */
    public Bitmap getWaterMarkBitmap() {
        return waterMarkView == null ? null : waterMarkView.getBitmap();
    }

    /** The cells only (no background), at the layout's size times the build scale. */
    public Bitmap createImage() {
        // The casts truncate: a width of 333 at scale 1.5 gives 499.5, so the bitmap is 499 px
        // wide.
        Bitmap bitmap = Bitmap.createBitmap((int) (viewWidth * outputScale), (int) (viewHeight * outputScale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Frames are in layout units, so scaling the canvas maps them onto the larger output
        // pixels.
        canvas.scale(outputScale, outputScale);
        for (FrameImageView view : frameViews) {
            canvas.save();
            // Each cell draws from its own origin; translating to the frame's corner places it,
            // and restore undoes the move before the next cell.
            canvas.translate(view.frame.left, view.frame.top);
            view.drawImage(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    /** Keeps the watermark and where each photo was moved or zoomed to. */
    public void saveInstanceState(Bundle outState) {
        outState.putInt("frameWaterMarkRid", waterMarkRid);
        outState.putString("frameWaterMarkText", waterMarkText);
        for (int i = 0; i < frameViews.size(); i++) {
            float[] values = new float[9];
            frameViews.get(i).imageMatrix.getValues(values);
            // Keys go by position, so restoring needs the same pieces in the same order, already
            // built.
            outState.putFloatArray("frameImageMatrix" + i, values);
        }
    }

    public void restoreInstanceState(Bundle savedState) {
        // The text is read before setWaterMark so a text watermark shows the saved text rather
        // than the app name.
        waterMarkText = savedState.getString("frameWaterMarkText");
        int rid = savedState.getInt("frameWaterMarkRid", 0);
        if (rid != 0) {
            setWaterMark(rid);
        }
        for (int i = 0; i < frameViews.size(); i++) {
            float[] values = savedState.getFloatArray("frameImageMatrix" + i);
            // A missing key leaves that photo's matrix as it is.
            if (values != null) {
                frameViews.get(i).imageMatrix.setValues(values);
            }
        }
    }

    public void recycleImages() {
        for (FrameImageView view : frameViews) {
            view.recycle();
        }
        if (bgBitmap != null) {
            bgBitmap.recycle();
            // Clearing the field makes onDraw skip the recycled bitmap.
            bgBitmap = null;
        }
    }
}
