/*
 * Builds and renders the picture-in-picture canvas. The constructor makes the background, template
 * and loading views once. build sizes them, creates one piece view per mask and reports each to
 * quickActionClickListener, which must be set before build to hear about it. Child order sets
 * stacking: background, pieces, template, then the loading spinner. createBitmap repeats that
 * order on a bitmap, and recycleImages frees the bitmaps when the layout is dropped.
 */
package com.bratalia.puzzle.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import collage.piece.PieceState;

import com.bratalia.puzzle.bean.puzzle.FilterEntity;
import com.bratalia.puzzle.view.img.TransitionImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture-in-picture canvas: a background, the photos, each clipped by its piece mask
 * (assets "template/<name>_<i>.png") placed at the piece's offset in template pixels, and the
 * template image on top. Everything is scaled from template pixels to the layout's size.
 */
public class PhotoLayout extends RelativeLayout {

    /**
     * Only onImageViewReady is called here, once per piece view that build creates.
     */
    public interface QuickActionClickListener {
        void onImageViewReady(TransitionImageView imageView);

        void onUriAdded(Uri uri);

        void onUriRemoved(Uri uri);

        void onUriReplaced(Uri uri);
    }

    public List<PieceState> pieces;
    public Bitmap templateBitmap;
    public List<TransitionImageView> pieceViews = new ArrayList<>();
    public TransitionImageView backgroundView;
    public ImageView templateView;
    public View loadingView;
    public QuickActionClickListener quickActionClickListener;
    public int layoutWidth, layoutHeight;
    /** How the background fills the layout; the one mode (0) covers it. */
    public int layoutMode = 0;
    /**
     * Set by build and used by createBitmap for the saved size.
     */
    public float outputScale = 1;

    public PhotoLayout(Context context, List<PieceState> pieces, Bitmap templateBitmap) {
        super(context);
        this.pieces = pieces;
        this.templateBitmap = templateBitmap;
        backgroundView = new TransitionImageView(context, null);
        templateView = new ImageView(context);
        templateView.setScaleType(ImageView.ScaleType.FIT_XY);
        templateView.setImageBitmap(templateBitmap);
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
    }

    public void setQuickActionClickListener(QuickActionClickListener listener) {
        quickActionClickListener = listener;
    }

    public Bitmap getBackgroundImage() {
        return backgroundView.getImageBitmap();
    }

    public void setBackgroundImage(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    /** Template pixels to layout pixels. */
    public float getRatio() {
        // Example: a template 1080 pixels wide in a 540-wide layout gives 0.5; the same ratio
        // scales vertical offsets.
        return layoutWidth / (float) templateBitmap.getWidth();
    }

    /**
     * Lays out background, pieces and template for width x height; createBitmap renders at that
     * size times scale. A piece whose mask can't be read is left out.
     */
    public void build(int width, int height, float scale) {
        layoutWidth = width;
        layoutHeight = height;
        outputScale = scale;
        // Clearing first lets build run again without stacking a second set of views.
        removeAllViews();
        pieceViews.clear();
        backgroundView.setFrame(new RectF(0, 0, width, height));
        addView(backgroundView, new LayoutParams(width, height));
        float ratio = getRatio();
        for (PieceState piece : pieces) {
            Bitmap mask = loadAsset(piece.name.substring("assets://".length()));
            if (mask == null) {
                continue;
            }
            // The mask's own size sets the piece's box: offset (100, 200) and a 300 by 400 mask at
            // ratio 0.5 give the frame (50, 100, 200, 300).
            RectF frame = new RectF(piece.offsetX * ratio, piece.offsetY * ratio,
                    (piece.offsetX + mask.getWidth()) * ratio, (piece.offsetY + mask.getHeight()) * ratio);
            TransitionImageView view = new TransitionImageView(getContext(), mask);
            view.setFrame(frame);
            view.setImagePath(piece.tag);
            LayoutParams params = new LayoutParams(Math.round(frame.width()), Math.round(frame.height()));
            params.leftMargin = Math.round(frame.left);
            params.topMargin = Math.round(frame.top);
            addView(view, params);
            pieceViews.add(view);
            if (quickActionClickListener != null) {
                quickActionClickListener.onImageViewReady(view);
            }
        }
        // Added after the pieces so the template covers their edges.
        addView(templateView, new LayoutParams(width, height));
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingParams);
    }

    public Bitmap loadAsset(String path) {
        try (InputStream in = getContext().getAssets().open(path)) {
            // Returns null both on a read error and when decodeStream cannot decode the data;
            // build skips the piece either way.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The filter tints the whole layout on screen; createBitmap stays unfiltered because the
     * saved image is filtered as a whole.
     */
    public void setFilter(FilterEntity filter) {
        setFilter(this, filter);
    }

    /** Tints any view on screen, such as the sticker layer, which the saved image tints too. */
    public static void setFilter(View view, FilterEntity filter) {
        if (filter == null || filter.getColormatrix() == null) {
            // Dropping the layer also drops the earlier filter paint.
            view.setLayerType(LAYER_TYPE_NONE, null);
        } else {
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(filter.getColormatrix()));
            // A hardware layer draws the view into an offscreen buffer and composites it through
            // the paint, so the colour filter covers all its children.
            view.setLayerType(LAYER_TYPE_HARDWARE, paint);
        }
    }

    /** Background, photos and template at the layout's size times the build scale. */
    public Bitmap createBitmap() {
        // Example: a 540 by 720 layout at scale 2 gives a 1080 by 1440 bitmap; canvas.scale lets
        // everything below draw in layout pixels.
        Bitmap bitmap = Bitmap.createBitmap((int) (layoutWidth * outputScale), (int) (layoutHeight * outputScale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(outputScale, outputScale);
        backgroundView.drawImage(canvas);
        for (TransitionImageView view : pieceViews) {
            canvas.save();
            // The translation places each piece at its frame; save and restore keep it from
            // carrying over to the next piece.
            canvas.translate(view.frame.left, view.frame.top);
            view.drawImage(canvas);
            canvas.restore();
        }
        // The template is stretched over the whole layout, as templateView does with FIT_XY.
        canvas.drawBitmap(templateBitmap, null, new RectF(0, 0, layoutWidth, layoutHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    /** The background is kept unless asked for, so it can move to the next template's layout. */
    public void recycleImages(boolean alsoBackground) {
        for (TransitionImageView view : pieceViews) {
            view.recycle();
        }
        templateView.setImageDrawable(null);
        // templateBitmap is shared with templateView, so the view lets go of it first; the layout
        // can't be drawn or saved after this.
        templateBitmap.recycle();
        if (alsoBackground) {
            backgroundView.recycle();
        }
    }
}
