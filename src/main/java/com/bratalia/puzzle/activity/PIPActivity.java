/*
 * Runs a picture-in-picture editor: a template image from the assets is built into a PhotoLayout
 * holding the chosen photos, and stickers plus a colour-matrix filter are layered over it before
 * saving. onCreate gathers photo paths from the selected template and wires three bottom tabs,
 * each of which resets the tab highlights, hides every panel and then shows its own. applyTemplate
 * builds a new PhotoLayout and stacks the inherited photoView above it in containerLayout.
 * selectedFilter is shared state: applyFilter sets it, applyTemplate reapplies it to the new
 * layout, and captureBitmap bakes it into the saved image. Both the back key and the back button
 * go through a confirm dialog before finishing.
 */
package com.bratalia.puzzle.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.piece.BlurBackgroundTask;
import collage.piece.PieceState;
import app.puzzle.dialog.BitmapCache;
import app.puzzle.dialog.BitmapUtils;
import com.bratalia.puzzle.utils.FilterMatrix;
import app.puzzle.dialog.DialogHelper;

import com.dotools.umlibrary.UMPostUtils;
import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.adapter.FilterAdapter;
import com.bratalia.puzzle.adapter.PipStickerAdapter;
import com.bratalia.puzzle.base.BaseTemplateDetailActivity;
import com.bratalia.puzzle.bean.puzzle.FilterEntity;
import com.bratalia.puzzle.bean.puzzle.ImageEntity;
import com.bratalia.puzzle.bean.puzzle.TemplateItem;
import com.bratalia.puzzle.template.PhotoLayout;
import com.bratalia.puzzle.view.img.TransitionImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as each new PhotoLayout's quick-action listener inside applyTemplate; the Uri
 * callbacks and onImageViewReady have empty bodies here.
 */
public class PIPActivity extends BaseTemplateDetailActivity implements PhotoLayout.QuickActionClickListener {

    public ImageView backButton;
    public FrameLayout templateLayout;
    public LinearLayout stickerButton;
    public LinearLayout filterButton;
    public RecyclerView stickerRecycler;
    public PhotoLayout photoLayout;
    public ImageView saveButton;
    public String[] stickerNames;
    public RecyclerView filterRecycler;
    public LinearLayout pipButton;
    /**
     * Filled by initFilters in display order, so a position in the filter adapter matches an index
     * here; entry 0 carries a null matrix and stands for no filter.
     */
    public List<FilterEntity> filterEntities = new ArrayList<>();
    /**
     * Either null or an entity whose colour matrix is non-null, because applyFilter stores only
     * entities with a matrix; captureBitmap relies on this when it builds a
     * ColorMatrixColorFilter.
     */
    public FilterEntity selectedFilter;

    /**
     * Static entry point used by the back button's anonymous listener; it leads to the same dialog
     * as onBackPressed.
     */
    public static void confirmExit(PIPActivity activity) {
        activity.showDiscardDialog();
    }

    /**
     * An entity without a matrix, such as the first entry "无", clears the filter instead of
     * storing it, so selecting it leaves selectedFilter null on both layers.
     */
    public void applyFilter(FilterEntity filterEntity) {
        if (filterEntity.getColormatrix() != null) {
            this.selectedFilter = filterEntity;
            this.photoLayout.setFilter(filterEntity);
        } else {
            this.selectedFilter = null;
            this.photoLayout.setFilter(null);
        }
        // Runs in both branches, so the sticker layer in photoView always shows the same filter
        // state as the photo layout beneath it.
        PhotoLayout.setFilter(this.photoView, this.selectedFilter);
    }

    /**
     * Panels are made INVISIBLE, so they keep their layout space. Each tab calls this first
     * so that only its own panel is shown.
     */
    public void hidePanels() {
        // Every panel is hidden, whichever one is currently showing, so the caller can simply make
        // its own panel visible afterwards.
        this.templateLayout.setVisibility(View.INVISIBLE);
        this.stickerRecycler.setVisibility(View.INVISIBLE);
        this.filterRecycler.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pip;
    }

    // Restores all bottom tabs to their unselected look.
    public void resetTabs() {
        ((ImageView) findViewById(R.id.tabIV)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), com.bykv.vk.openvk.R.color.black));
        // The highlight is a colour filter, which wins over the tint, so it is cleared too.
        ((ImageView) findViewById(R.id.tabIV)).clearColorFilter();
        ((TextView) findViewById(R.id.tabTxt)).setTextColor(Color.BLACK);
        ((ImageView) findViewById(R.id.tabIV1)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), com.bykv.vk.openvk.R.color.black));
        ((ImageView) findViewById(R.id.tabIV1)).clearColorFilter();
        ((TextView) findViewById(R.id.tabTxt1)).setTextColor(Color.BLACK);
        ((ImageView) findViewById(R.id.tabIV2)).setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        ((TextView) findViewById(R.id.tabTxt2)).setTextColor(Color.BLACK);
    }

    /**
     * Appends 20 entries on every call, and onCreate calls it once; a second call would add each
     * filter twice to the list the adapter displays.
     */
    public void initFilters() {
        // The null matrix makes applyFilter treat this item as clearing the filter.
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img_no, null, "无", "wu"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.LIME, "青柠", "qing ning"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.ROMANTIC, "浪漫", "lang man"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.GOTHIC, "哥特", "ge te"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.NIGHT, "夜色", "ye se"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.ELEGANT, "淡雅", "dan ya"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.BLUES, "蓝调", "lan diao"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.HALO, "光晕", "guang yun"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.DREAM, "梦幻", "meng huan"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.SHARP, "锐色", "rui se"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.WINE, "酒红", "jiu hong"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.LAKE, "湖光", "hu guang"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.SEPIA, "褐片", "he pian"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.YELLOWED, "泛黄", "fan ning"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.TRADITIONAL, "传统", "chuan tong"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.BLACK_WHITE, "黑白", "hei bai"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.NOSTALGIC, "怀旧", "huai jiu"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.FILM, "胶片", "jiao pian"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.FILM2, "胶片2", "jiao pian2"));
        this.filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.RETRO, "复古", "fu gu"));
    }

    /**
     * Replaces the default finish on the system back key with the discard confirmation.
     */
    @Override
    public void onBackPressed() {
        showDiscardDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on super.onCreate having set selectedTemplate; only tags that are neither null
        // nor empty become image paths.
        for (PieceState pieceState : this.selectedTemplate.getPhotoItemList()) {
            String path = pieceState.tag;
            if (path != null && path.length() > 0) {
                this.imagePaths.add(pieceState.tag);
            }
        }
        // The back button and the system back key both end in showDiscardDialog.
        this.backButton = findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PIPActivity.confirmExit(PIPActivity.this);
            }
        });
        this.saveButton = findViewById(R.id.save);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Analytics parameters: "filter" holds the pinyin name only when a filter is set,
                // and "sticker" holds the count only when at least one sticker exists; with
                // neither, an empty map is sent.
                HashMap<String, String> params = new HashMap<>();
                if (PIPActivity.this.selectedFilter != null) {
                    params.put("filter", PIPActivity.this.selectedFilter.getNamePY());
                }
                if (PIPActivity.this.photoView.getImageEntities().size() > 0) {
                    params.put("sticker", "" + PIPActivity.this.photoView.getImageEntities().size());
                }
                UMPostUtils.INSTANCE.onEventMap(PIPActivity.this.getApplicationContext(), "pip_save_click", params);
                // Saving happens after the event is logged, whatever the parameters contain.
                PIPActivity.this.saveImage();
            }
        });
        this.templateLayout = findViewById(R.id.templateLayout);
        this.pipButton = findViewById(R.id.pipBtn);
        this.pipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All tabs are reset first, so this tab's multiply highlight is the only one left
                // afterwards.
                PIPActivity.this.resetTabs();
                ((ImageView) PIPActivity.this.findViewById(R.id.tabIV1)).setColorFilter(ContextCompat.getColor(PIPActivity.this, R.color.btn_icon_color), PorterDuff.Mode.MULTIPLY);
                ((TextView) PIPActivity.this.findViewById(R.id.tabTxt1)).setTextColor(PIPActivity.this.getResources().getColor(R.color.btn_icon_color));
                // Hides all panels before the template panel is shown, as the added comment
                // explains.
                PIPActivity.this.hidePanels();
                // Set after hidePanels so the other panels stay hidden.
                PIPActivity.this.templateLayout.setVisibility(View.VISIBLE);
            }
        });
        this.stickerRecycler = findViewById(R.id.stickerRecycler);
        this.stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Reads the names in the "stickers" asset folder; addSticker later prefixes each name with
        // the same folder. On IOException the trace is printed and setup carries on.
        try {
            this.stickerNames = getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.stickerRecycler.setAdapter(new PipStickerAdapter(this, this.stickerNames));
        this.stickerButton = findViewById(R.id.sticker);
        this.stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset-then-highlight order as the template tab, here for tabIV and tabTxt.
                PIPActivity.this.resetTabs();
                ((ImageView) PIPActivity.this.findViewById(R.id.tabIV)).setColorFilter(ContextCompat.getColor(PIPActivity.this, R.color.btn_icon_color), PorterDuff.Mode.MULTIPLY);
                ((TextView) PIPActivity.this.findViewById(R.id.tabTxt)).setTextColor(PIPActivity.this.getResources().getColor(R.color.btn_icon_color));
                PIPActivity.this.hidePanels();
                // Only the sticker strip stays visible after hidePanels.
                PIPActivity.this.stickerRecycler.setVisibility(View.VISIBLE);
            }
        });
        this.filterRecycler = findViewById(R.id.filterRecycler);
        this.filterRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Must run before the adapter is created so that the adapter receives the filled list.
        initFilters();
        this.filterRecycler.setAdapter(new FilterAdapter(this, this.filterEntities));
        this.filterButton = findViewById(R.id.filter);
        this.filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlights tabIV2; resetTabs clears that highlight with a white multiply, which
                // leaves the icon's colours as they are.
                PIPActivity.this.resetTabs();
                ((ImageView) PIPActivity.this.findViewById(R.id.tabIV2)).setColorFilter(ContextCompat.getColor(PIPActivity.this, R.color.btn_icon_color), PorterDuff.Mode.MULTIPLY);
                ((TextView) PIPActivity.this.findViewById(R.id.tabTxt2)).setTextColor(PIPActivity.this.getResources().getColor(R.color.btn_icon_color));
                PIPActivity.this.hidePanels();
                // Only the filter strip stays visible after hidePanels.
                PIPActivity.this.filterRecycler.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // photoLayout stays null until applyTemplate has run once.
        if (this.photoLayout != null) {
            // Passes true here, while applyTemplate passes false when it rebuilds the layout.
            this.photoLayout.recycleImages(true);
        }
    }

    @Override
    public void onImageViewReady(TransitionImageView transitionImageView) {
    }

    @Override
    public void applyTemplate(TemplateItem templateItem) {
        InputStream inputStream = null;
        // The background is read before the old layout's images are recycled, so it can be handed
        // to the new layout.
        Bitmap oldBackground = this.photoLayout != null ? this.photoLayout.getBackgroundImage() : null;
        if (this.photoLayout != null) {
            // Releases the old layout's images before a new layout replaces it.
            this.photoLayout.recycleImages(false);
        }
        // The template path carries a 9-character prefix before the asset name.
        String assetPath = templateItem.getTemplate().substring(9);
        try {
            // Opens the asset through the application context; if opening fails, inputStream stays
            // null.
            inputStream = getApplicationContext().getAssets().open(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap templateBitmap = BitmapFactory.decodeStream(inputStream);
        try {
            // Closed straight after decoding, because the bitmap no longer needs the stream.
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // size[0] is the width and size[1] the height; both the layout build and the container
        // layout params use them.
        int[] size = computeFitSize(templateBitmap.getWidth(), templateBitmap.getHeight());
        // Stored in a field because captureBitmap later passes the same scale to photoView when
        // rendering stickers.
        this.scale = BitmapUtils.getScale(size[0], size[1]);
        this.photoLayout = new PhotoLayout(this, templateItem.getPhotoItemList(), templateBitmap);
        // On the first build oldBackground is null, and the blur task below supplies the
        // background.
        this.photoLayout.setBackgroundImage(oldBackground);
        this.photoLayout.setQuickActionClickListener(this);
        this.photoLayout.build(size[0], size[1], this.scale);
        // With no background to carry over, the first photo, blurred, becomes the background.
        if (oldBackground == null) {
            // Uses the tag of the first photo item, so the template's photo list must not be
            // empty.
            new BlurBackgroundTask(this.photoLayout, templateItem.getPhotoItemList().get(0).tag).execute();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size[0], size[1]);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Clears the previous layout and photoView; photoLayout is added first and photoView
        // second, so stickers are drawn on top, and both share the same centred size.
        this.containerLayout.removeAllViews();
        this.containerLayout.addView(this.photoLayout, layoutParams);
        this.containerLayout.removeView(this.photoView);
        this.containerLayout.addView(this.photoView, layoutParams);
        // The new layout starts without a filter, so the remembered one is reapplied; going
        // through applyFilter updates photoView as well.
        if (this.selectedFilter != null) {
            applyFilter(this.selectedFilter);
        }
    }

    @Override
    public Bitmap captureBitmap() {
        // The output bitmap is an ARGB_8888 canvas the same size as the rendered layout.
        Bitmap layoutBitmap = this.photoLayout.createBitmap();
        Bitmap result = Bitmap.createBitmap(layoutBitmap.getWidth(), layoutBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (this.selectedFilter != null) {
            // selectedFilter's matrix is non-null here, because applyFilter stores only entities
            // that have one.
            paint.setColorFilter(new ColorMatrixColorFilter(this.selectedFilter.getColormatrix()));
        }
        canvas.drawBitmap(layoutBitmap, 0.0f, 0.0f, paint);
        // Once drawn onto result, the layout render is no longer needed and its memory is released
        // at once.
        layoutBitmap.recycle();
        // Stickers are drawn with the same paint, so the filter tints them too, matching what
        // applyFilter shows on screen; the sticker bitmap is placed at the origin, aligned with
        // the layout.
        Bitmap stickers = this.photoView.createStickerBitmap(this.scale);
        canvas.drawBitmap(stickers, 0.0f, 0.0f, paint);
        stickers.recycle();
        // Asks for a collection after the two intermediate bitmaps have been recycled.
        System.gc();
        return result;
    }

    /**
     * Both buttons dismiss and null the shared DialogHelper.dialog; only confirm also finishes the
     * activity.
     */
    public final void showDiscardDialog() {
        DialogHelper.INSTANCE.showConfirm(this, "提示", "是否确定放弃编辑？", getResources().getString(R.string.dialog_ok), getResources().getString(R.string.dialog_no), new DialogHelper.DialogListener() {
            @Override
            public void onCancel() {
                // The guard skips dismissing when the dialog is already gone or hidden, and the
                // field is nulled so later checks see no dialog.
                if (DialogHelper.dialog != null && DialogHelper.dialog.isShowing()) {
                    DialogHelper.dialog.dismiss();
                    DialogHelper.dialog = null;
                }
            }

            @Override
            public void onConfirm() {
                if (DialogHelper.dialog != null && DialogHelper.dialog.isShowing()) {
                    DialogHelper.dialog.dismiss();
                    DialogHelper.dialog = null;
                }
                // Finishing comes after the dialog is dismissed, so the dialog does not outlive
                // its activity.
                PIPActivity.this.finish();
            }
        });
    }

    public void addSticker(String name) {
        try {
            UMPostUtils.INSTANCE.onEvent(getApplicationContext(), "pip_sticker_add");
            // The name comes from the "stickers" asset listing made in onCreate, so the path
            // rebuilds the full asset path.
            ImageEntity imageEntity = new ImageEntity("stickers/" + name, getResources());
            // Stickers start at half their natural size.
            imageEntity.setInitScaleFactor(0.5d);
            imageEntity.setSticker(false);
            // Centres the entity in photoView with no rotation: a photoView 1080 wide and an
            // entity 400 wide give x = (1080 − 400) / 2 = 340, and the y position is worked out
            // the same way from the heights.
            imageEntity.load(this, (this.photoView.getWidth() - imageEntity.getWidth()) / 2, (this.photoView.getHeight() - imageEntity.getHeight()) / 2, 0.0f);
            this.photoView.addImageEntity(imageEntity);
            // The shared cache's touch list also tracks the new entity, but only when that list
            // exists.
            if (BitmapCache.getInstance().touchEntities != null) {
                BitmapCache.getInstance().touchEntities.add(imageEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUriAdded(Uri uri) {
    }

    @Override
    public void onUriRemoved(Uri uri) {
    }

    @Override
    public void onUriReplaced(Uri uri) {
    }
}
