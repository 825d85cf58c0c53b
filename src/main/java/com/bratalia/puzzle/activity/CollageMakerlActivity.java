/*
 * Runs a photo collage editor screen: a row of tabs switches between panels for templates, the gap
 * and corner sliders, stickers, filters, backgrounds, aspect ratio and watermarks. The adapters
 * for those panels are given this activity, and public methods here such as applyFilter,
 * addSticker, selectBackground, setBgColor, setGradualBackground and selectWatermark apply a pick
 * to the current FramePhotoLayout. The picks are also kept in fields of this activity, so
 * applyTemplate can build a new layout sized to the chosen ratio and apply them again. A separate
 * sticker view is stacked over that layout in the container. captureBitmap flattens background,
 * cells, stickers and watermark into one bitmap, and the gap, corner and background fields survive
 * recreation through the instance-state bundle.
 */
package com.bratalia.puzzle.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dotools.umlibrary.UMPostUtils;
import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.adapter.BgImgAdapter;
import com.bratalia.puzzle.adapter.ColorAdapter;
import com.bratalia.puzzle.adapter.FilterAdapter;
import com.bratalia.puzzle.adapter.GradualColorAdapter;
import com.bratalia.puzzle.adapter.StickerAdapter;
import com.bratalia.puzzle.adapter.WaterMarkAdapter;
import com.bratalia.puzzle.base.BaseTemplateDetailActivity;
import com.bratalia.puzzle.bean.puzzle.BgEntity;
import com.bratalia.puzzle.bean.puzzle.FilterEntity;
import com.bratalia.puzzle.bean.puzzle.GradualColorEntity;
import com.bratalia.puzzle.bean.puzzle.ImageEntity;
import com.bratalia.puzzle.bean.puzzle.TemplateItem;
import app.puzzle.dialog.BitmapCache;
import app.puzzle.dialog.BitmapUtils;
import app.puzzle.dialog.DialogHelper;
import com.bratalia.puzzle.utils.FilterMatrix;
import com.bratalia.puzzle.view.img.FrameImageView;
import com.bratalia.puzzle.view.img.FramePhotoLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollageMakerlActivity extends BaseTemplateDetailActivity implements FramePhotoLayout.OnQuickActionClickListener {
    /**
     * Pixel scales recomputed from display density in every onCreate and shared by all instances.
     * spaceScale is the gap at slider progress 300 and cornerScale the corner radius at progress
     * 200, so each slider maps linearly from 0.
     */
    public static float defaultSpace;
    public static float spaceScale;
    public static float cornerScale;

    /**
     * Gap and corner radius in pixels, passed to the layout together with zoom. onCreate replaces
     * the starting values with defaultSpace or the saved values before any layout is built.
     */
    public float space = defaultSpace,corner = 0,zoom = 0;

    /**
     * bgIndex is the position of the last background entry picked and bgRid its drawable id.
     * bgColor is a solid colour, with 0 meaning none; setGradualBackground resets it to 0 and
     * setBgColor clears the gradient, so these two methods never leave both a solid colour and a
     * gradient set.
     */
    public int bgIndex = 0, bgRid = 0, bgColor = 0;
    public Uri bgUri = null;
    public FrameImageView photoImageView;
    public ImageView saveButton, btnBack;


    public FrameLayout templateLayout;
    public LinearLayout templateTab;
    public LinearLayout stickerTab;
    public LinearLayout adjustTab;
    public LinearLayout filterTab;
    public LinearLayout bgColorTab;
    public LinearLayout ratioTab;
    public LinearLayout watermarkTab;

    public RecyclerView stickerRecycler;
    public String[] stickerNames;

    public SeekBar spaceBar;
    public SeekBar cornerBar;
    public LinearLayout spaceLayout;




    /**
     * Only stores the uri; onSaveInstanceState writes it to the bundle and onCreate reads it back.
     */
    @Override
    public void setBackgroundUri(Uri uri) {
        bgUri = uri;


    }

    public FramePhotoLayout photoLayout;


    public Bundle savedState = null;

    /**
     * Position of the last watermark picked; values above 0 are reported with a save.
     */
    public int waterMarkIndex = 0;

    /**
     * Filled once by the init methods during onCreate and handed to their adapters. Order matters:
     * entry 0 of bgEntities is the solid-colour choice, entry 1 is the gradient choice, and the
     * first filter has a null matrix.
     */
    public List<BgEntity> bgEntities = new ArrayList<>();
    public List<FilterEntity> filterEntities = new ArrayList<>();
    public List<GradualColorEntity> gradualColors = new ArrayList<>();
    public List<Integer> waterMarkRids = new ArrayList<>();
    public RecyclerView filterRecycler;
    /**
     * Last filter that has a colour matrix, or null for none. applyTemplate applies it again, and
     * the save event reports its getNamePY value.
     */
    public FilterEntity selectedFilter;
    public LinearLayout bgLayout;
    public RecyclerView bgColorRecycler;
    public RecyclerView bgGradualRecycler;
    public RecyclerView bgImgRecycler;
    public String[] colorNames;
    /**
     * Gradient currently shown, or null. setGradualBackground sets it, setBgColor clears it, and
     * captureBitmap draws it again into the saved image.
     */
    public GradualColorEntity selectedGradient;

    public LinearLayout ratioLayout;
    public RadioGroup ratioGroup;
    public RecyclerView watermarkRecycler;

    /**
     * Stored at the start of each captureBitmap and logged; the output size comes from the cell
     * bitmap instead.
     */
    public int containerWidth = 0;
    public int containerHeight = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collage_maker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These scales must be set before the slider listeners or applyTemplate use them, because
        // both multiply or divide by them. At density 3, cornerScale is 180 and defaultSpace is 9.
        spaceScale = BitmapUtils.dpToPx(this, 30);
        cornerScale = getResources().getDisplayMetrics().density * 60;
        defaultSpace = getResources().getDisplayMetrics().density * 3;

        // Gap and corner both start at defaultSpace. A recreated activity then overwrites them,
        // the background fields and bgUri from the keys written by onSaveInstanceState.
        space = corner = defaultSpace;
        if (savedInstanceState != null) {
            space = savedInstanceState.getFloat("mSpace");
            corner = savedInstanceState.getFloat("mCorner");
            bgColor = savedInstanceState.getInt("mBackgroundColor");
            bgRid = savedInstanceState.getInt("mBackgroundRid");
            bgUri = savedInstanceState.getParcelable("mBackgroundUri");
            savedState = savedInstanceState;
        }

        spaceBar = findViewById(R.id.spaceBar);
        spaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps linearly: if spaceScale is 90, progress 150 gives 90 * 150 / 300 =
                // 45 pixels. The layout is resized only once one exists, so a change before the
                // first template build only updates the field.
                space = spaceScale * seekBar.getProgress() / 300.0f;
                if (photoLayout != null) {
                    photoLayout.setSpaceAndCorner(space, corner,zoom);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent once per drag, on release, rather than on every progress step.
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), "pintu_adjust_edge_move");
            }
        });
        cornerBar = findViewById(R.id.cornerBar);
        cornerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // With cornerScale 180 (density 3), progress 100 gives 180 * 100 / 200 = 90 pixels
                // of corner radius.
                corner = cornerScale * seekBar.getProgress() / 200.0f;
                if (photoLayout != null) {
                    photoLayout.setSpaceAndCorner(space, corner,zoom);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                UMPostUtils.INSTANCE.onEvent(getApplicationContext(), "pintu_adjust_round_move");

            }
        });

        btnBack = findViewById(R.id.btnBack);
        // The back arrow and the system back key both go through confirmDiscard, so both exits ask
        // before leaving.
        btnBack.setOnClickListener(v -> {
            onBackClicked(CollageMakerlActivity.this);
        });

        saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(v -> {

            // Builds the save analytics map: the filter name, the sticker count when there are
            // stickers, the background index and the watermark index when above 0. saveImage then
            // runs.
            HashMap<String, String> params = new HashMap<>();
            if (selectedFilter != null) {
                params.put("filter", selectedFilter.getNamePY());
            }
            if (photoView.getImageEntities().size() > 0) {
                params.put("sticker", photoView.getImageEntities().size() + "");
            }
            // Example: bgIndex 0 with bgColor white (a nonzero ARGB value) is reported as "0",
            // while bgIndex 0 with bgColor 0, the starting state, leaves the key out.
            if (bgIndex > 0 || (bgIndex == 0 && bgColor != 0)) {
                params.put("background", bgIndex + "");
            }
            if (waterMarkIndex > 0) {
                params.put("waterMark", waterMarkIndex + "");
            }
            UMPostUtils.INSTANCE.onEventMap(getApplicationContext(), "edit_save_click", params);
            saveImage();
        });


        templateLayout = findViewById(R.id.templateLayout);

        templateTab = findViewById(R.id.layout);

        ((ImageView)findViewById(R.id.tabIV)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.btn_icon_color));
        ((TextView)findViewById(R.id.tabTxt)).setTextColor(getResources().getColor(R.color.btn_icon_color));
        // Each tab follows one pattern: paint all seven tab icons and labels black, tint its own
        // pair, hide every panel, then show its own panel. The template tab starts highlighted
        // because of the two lines above.
        templateTab.setOnClickListener(v->{
            resetTabColors();
            ((ImageView)findViewById(R.id.tabIV)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.btn_icon_color));
            ((TextView)findViewById(R.id.tabTxt)).setTextColor(getResources().getColor(R.color.btn_icon_color));
            hideAllPanels();
            templateLayout.setVisibility(View.VISIBLE);
        });


        stickerTab = findViewById(R.id.sticker);
        stickerTab.setOnClickListener(v->{
            resetTabColors();
            ((ImageView)findViewById(R.id.tabIV2)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.btn_icon_color));
            ((TextView)findViewById(R.id.tabTxt2)).setTextColor(getResources().getColor(R.color.btn_icon_color));
            hideAllPanels();
            stickerRecycler.setVisibility(View.VISIBLE);
        });

        spaceLayout = findViewById(R.id.spaceLayout);
        adjustTab = findViewById(R.id.adjust);
        adjustTab.setOnClickListener(v->{
            resetTabColors();
            ((ImageView)findViewById(R.id.tabIV1)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.btn_icon_color));
            ((TextView)findViewById(R.id.tabTxt1)).setTextColor(getResources().getColor(R.color.btn_icon_color));
            hideAllPanels();
            spaceLayout.setVisibility(View.VISIBLE);
        });

        // Several panels are looked up after the listeners that show them are set. This works
        // because the lambdas read the fields only when a tab is clicked, after onCreate has
        // finished.
        stickerRecycler = findViewById(R.id.stickerRecycler);
        stickerRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        try {
            // On an IOException the stack trace is printed and stickerNames stays null, and that
            // null is passed to StickerAdapter.
            stickerNames = getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
        }
        StickerAdapter stickerAdapter = new StickerAdapter(this, stickerNames);
        stickerRecycler.setAdapter(stickerAdapter);


        filterTab = findViewById(R.id.filter);
        filterTab.setOnClickListener(v->{
            resetTabColors();
            ((ImageView)findViewById(R.id.tabIV5)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.btn_icon_color));
            ((TextView)findViewById(R.id.tabTxt5)).setTextColor(getResources().getColor(R.color.btn_icon_color));
            hideAllPanels();
            filterRecycler.setVisibility(View.VISIBLE);
        });

        filterRecycler = findViewById(R.id.filterRecycler);
        filterRecycler.setHasFixedSize(true);
        filterRecycler.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false));
        // Fills the list before the adapter receives it, so the first bind sees every entry.
        initFilters();
        FilterAdapter filterAdapter = new FilterAdapter(this, filterEntities);
        filterRecycler.setAdapter(filterAdapter);

        bgLayout = findViewById(R.id.bgLayout);
        bgColorTab = findViewById(R.id.bgcolor);
        bgColorTab.setOnClickListener(v->{
            resetTabColors();
            ((ImageView)findViewById(R.id.tabIV3)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.btn_icon_color));
            ((TextView)findViewById(R.id.tabTxt3)).setTextColor(getResources().getColor(R.color.btn_icon_color));
            hideAllPanels();
            bgLayout.setVisibility(View.VISIBLE);
        });
        bgColorRecycler = findViewById(R.id.bgColorRecycler);
        bgGradualRecycler = findViewById(R.id.bgGradualColorRecycler);
        bgImgRecycler = findViewById(R.id.bgImgRecycler);
        bgColorRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgImgRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bgGradualRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // ColorAdapter gets the raw strings from the string array resource.
        colorNames = getResources().getStringArray(R.array.color_array);
        ColorAdapter colorAdapter = new ColorAdapter(this, colorNames);
        bgColorRecycler.setAdapter(colorAdapter);


        initGradualColors();
        GradualColorAdapter gradualColorAdapter = new GradualColorAdapter(this, gradualColors);
        bgGradualRecycler.setAdapter(gradualColorAdapter);

        initBgEntities();
        BgImgAdapter bgImgAdapter = new BgImgAdapter(this, bgEntities);
        bgImgRecycler.setAdapter(bgImgAdapter);

        ratioTab = findViewById(R.id.ratio);
        ratioTab.setOnClickListener(v->{
            resetTabColors();
            ((ImageView)findViewById(R.id.tabIV4)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.btn_icon_color));
            ((TextView)findViewById(R.id.tabTxt4)).setTextColor(getResources().getColor(R.color.btn_icon_color));
            hideAllPanels();
            ratioLayout.setVisibility(View.VISIBLE);
        });
        ratioLayout = findViewById(R.id.ratioLayout);
        ratioGroup = findViewById(R.id.ratioGroup);

        // Maps the checked button to the ratio code that applyTemplate reads: 0 square, 1 4:3, 2
        // 3:4, 3 16:9. Any other id, including the 16:9 button, falls through to code 3.
        ratioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                HashMap<String, String> params = new HashMap<>();
                if (checkedId == R.id.ratio1_1) {//1:1
                    setRatio(0);
                    params.put("ratio", "1_1");
                } else if (checkedId == R.id.ratio4_3) {//4:3
                    setRatio(1);
                    params.put("ratio", "4_3");
                } else if (checkedId == R.id.ratio3_4) {//3:4
                    setRatio(2);
                    params.put("ratio", "3_4");
                } else {//16:9
                    setRatio(3);
                    params.put("ratio", "16_9");
                }
                UMPostUtils.INSTANCE.onEventMap(getApplicationContext(), "pintu_proportion_select", params);
            }
        });
        // Checks the button that matches the current ratio code. RadioGroup calls the listener
        // above when this changes the checked id, so setRatio and a proportion event can run
        // during onCreate.
        if (ratio == 0) ratioGroup.check(R.id.ratio1_1);
        else if (ratio == 1) ratioGroup.check(R.id.ratio4_3);
        else if (ratio == 2) ratioGroup.check(R.id.ratio3_4);
        else ratioGroup.check(R.id.ratio16_9);

        watermarkTab = findViewById(R.id.watermark);
        watermarkRecycler = findViewById(R.id.watermarkRecycler);
        watermarkTab.setOnClickListener(v->{
            resetTabColors();
            ((ImageView)findViewById(R.id.tabIV6)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), R.color.btn_icon_color));
            ((TextView)findViewById(R.id.tabTxt6)).setTextColor(getResources().getColor(R.color.btn_icon_color));
            hideAllPanels();
            watermarkRecycler.setVisibility(View.VISIBLE);
        });
        watermarkRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Fills the list before the adapter receives it. Index 0 is the none entry.
        initWatermarks();
        WaterMarkAdapter waterMarkAdapter = new WaterMarkAdapter(this, waterMarkRids);
        watermarkRecycler.setAdapter(waterMarkAdapter);
    }

    /**
     * Paints every tab icon and label black, using a black colour resource from another library
     * package. Tab clicks call this first and then tint only the selected pair.
     */
    public void resetTabColors(){
        ((ImageView)findViewById(R.id.tabIV)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), com.bykv.vk.openvk.R.color.black));
        ((TextView)findViewById(R.id.tabTxt)).setTextColor(Color.BLACK);

        ((ImageView)findViewById(R.id.tabIV1)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), com.bykv.vk.openvk.R.color.black));
        ((TextView)findViewById(R.id.tabTxt1)).setTextColor(Color.BLACK);

        ((ImageView)findViewById(R.id.tabIV2)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), com.bykv.vk.openvk.R.color.black));
        ((TextView)findViewById(R.id.tabTxt2)).setTextColor(Color.BLACK);

        ((ImageView)findViewById(R.id.tabIV3)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), com.bykv.vk.openvk.R.color.black));
        ((TextView)findViewById(R.id.tabTxt3)).setTextColor(Color.BLACK);

        ((ImageView)findViewById(R.id.tabIV4)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), com.bykv.vk.openvk.R.color.black));
        ((TextView)findViewById(R.id.tabTxt4)).setTextColor(Color.BLACK);

        ((ImageView)findViewById(R.id.tabIV5)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), com.bykv.vk.openvk.R.color.black));
        ((TextView)findViewById(R.id.tabTxt5)).setTextColor(Color.BLACK);

        ((ImageView)findViewById(R.id.tabIV6)).setImageTintList(ContextCompat.getColorStateList(getApplicationContext(), com.bykv.vk.openvk.R.color.black));
        ((TextView)findViewById(R.id.tabTxt6)).setTextColor(Color.BLACK);
    }
    /**
     * INVISIBLE rather than GONE, so hidden panels still take part in layout. Every tab click
     * calls this before showing exactly one panel.
     */
    public void hideAllPanels(){
        templateLayout.setVisibility(View.INVISIBLE);
        filterRecycler.setVisibility(View.INVISIBLE);
        spaceLayout.setVisibility(View.INVISIBLE);
        stickerRecycler.setVisibility(View.INVISIBLE);
        bgLayout.setVisibility(View.INVISIBLE);
        ratioLayout.setVisibility(View.INVISIBLE);
        watermarkRecycler.setVisibility(View.INVISIBLE);
    }
    /**
     * Static entry point that only delegates to confirmDiscard on the given activity.
     */
    public static void onBackClicked(CollageMakerlActivity activity) {
        activity.confirmDiscard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1001 with RESULT_OK puts the first path from the "result" string-list extra into
        // photoImageView. It does nothing when photoImageView is unset or the list is null or
        // empty. Any other request, or 1001 with another result, goes to the superclass.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ArrayList<String> returnValue = data.getStringArrayListExtra("result");
            if (photoImageView != null && returnValue != null && !returnValue.isEmpty()) {
                photoImageView.setImagePath(returnValue.get(0));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Shows a two-button dialog through DialogHelper. Both buttons dismiss it and reset the shared
     * static DialogHelper.dialog to null so a later dialog starts fresh, and only the confirm
     * button finishes the activity.
     */
    public final void confirmDiscard() {
        DialogHelper.INSTANCE.showConfirm(this, "提示", "是否确定放弃编辑？",
                getResources().getString(R.string.dialog_ok), getResources().getString(R.string.dialog_no), new DialogHelper.DialogListener() {
                    @Override
                    public void onConfirm() {
                        if (DialogHelper.dialog != null && DialogHelper.dialog.isShowing()) {
                            DialogHelper.dialog.dismiss();
                            DialogHelper.dialog = null;
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if (DialogHelper.dialog != null && DialogHelper.dialog.isShowing()) {
                            DialogHelper.dialog.dismiss();
                            DialogHelper.dialog = null;
                        }
                    }
                });
    }

    @Override
    public void onBackgroundUriLoaded(Uri uri) {

    }

    @Override
    public void onBackgroundUriCleared(Uri uri) {
    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the layout's bitmaps; there is nothing to free if no template was ever built.
        if (photoLayout != null) {
            photoLayout.recycleImages();
        }

    }

    /**
     * A null colour matrix is the none entry, so it clears both selectedFilter and the layout's
     * filter; any other entry is stored and applied. photoLayout must already exist.
     */
    public void applyFilter(FilterEntity filterEntity) {

        if (filterEntity.getColormatrix() != null) {
            selectedFilter = filterEntity;
            photoLayout.setFilter(filterEntity);

        }
        else {
            selectedFilter = null;
            photoLayout.setFilter(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match what onCreate reads back. The layout writes its own state into the same
        // bundle, which comes back through savedState in applyTemplate.
        outState.putFloat("mSpace", space);
        outState.putFloat("mCorner", corner);
        outState.putFloat("mZoom", zoom);
        outState.putInt("mBackgroundRid", bgRid);
        outState.putInt("mBackgroundColor", bgColor);
        outState.putParcelable("mBackgroundUri", bgUri);
        if (photoLayout != null) {
            photoLayout.saveInstanceState(outState);
        }
    }

    /**
     * This builds a fresh layout for the template and reapplies the kept settings. The order is
     * build, then background, colour, gradient, filter and watermark, then the saved state. The
     * saved state therefore wins over the defaults, and because it is cleared, only the first
     * build after recreation restores it.
     */
    @Override
    public void applyTemplate(TemplateItem templateItem) {
        // Before the first layout (the ratio check in onCreate) there is no size yet; the layout
        // listener applies the template then.
        if (containerLayout.getWidth() == 0) return;
        // The previous layout is kept only so its watermark can be copied below.
        FramePhotoLayout old = photoLayout;
        photoLayout = new FramePhotoLayout(this, templateItem.getPhotoItemList());
        photoLayout.setQuickActionClickListener(this);

        int w = containerLayout.getWidth();
        int h = containerLayout.getHeight();
        // The size comes from the container and the ratio code. For a 1080×1500 container: code 0
        // gives 1080×1080 (the smaller side), code 1 gives 1080×810, code 2 gives 1080×1440, and
        // code 3 gives 1080×607.
        if (ratio == 0) {
            if (w > h) w = h;
            else h = w;
        }
        else if (ratio == 1) h = w * 3 / 4;
        else if (ratio == 2) h = w * 4 / 3;
        else if (ratio == 3) h = w * 9 / 16;

        // Stored on the field because captureBitmap later passes the same scale to
        // createStickerBitmap.
        scale = BitmapUtils.getScale(w, h);

        photoLayout.build(w, h, scale, space, corner);
        // The solid-colour and gradient entries have no picture, so only picture entries are set
        // as an image on the new layout.
        if (bgRid != 0 && bgRid != R.mipmap.bg_solid_color && bgRid != R.mipmap.bg_gradient_color) photoLayout.setBgForRid(bgRid);
        // setBgColor clears selectedGradient, so when bgColor is nonzero the gradient line below
        // is skipped. At most one of the two applies.
        if (bgColor != 0) setBgColor(bgColor);
        if (selectedGradient != null) setGradualBackground(selectedGradient);
        if (selectedFilter != null) applyFilter(selectedFilter);
        // the watermark and its text go on to the new layout like the other choices
        if (old != null && old.waterMarkRid != 0) {
            photoLayout.waterMarkText = old.waterMarkText;
            photoLayout.setWaterMark(old.waterMarkRid);
        }
        if (savedState != null) {
            photoLayout.restoreInstanceState(savedState);
            savedState = null;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // removeAllViews drops the old layout. The sticker view is added after the new layout,
        // with the same size and centring, so it draws on top of the cells.
        containerLayout.removeAllViews();
        containerLayout.addView(photoLayout, layoutParams);

        containerLayout.removeView(photoView);
        containerLayout.addView(photoView, layoutParams);

        // Sliders are synced by the inverse of the listener formulas: space 45 with spaceScale 90
        // gives progress 150. A changed progress fires those listeners, which recompute space and
        // corner from the truncated integer.
        spaceBar.setProgress((int) (space * 300 / spaceScale));
        cornerBar.setProgress((int) (corner * 200 / cornerScale));
    }

    @SuppressLint("WrongConstant")
    public void setGradualBackground(GradualColorEntity entity) {
        // Shows a two-colour gradient from top-left to bottom-right behind the cells. Zeroing
        // bgColor makes captureBitmap start from white and then cover it with the same diagonal,
        // drawn with a LinearGradient from (0,0) to the far corner.
        selectedGradient = entity;
        int[] colors = new int[]{entity.getColorStart(), entity.getColorEnd()};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadius(0);
        photoLayout.setBackground(gradientDrawable);
        bgColor = 0;
    }


    public void addSticker(String name) {
        try {
            UMPostUtils.INSTANCE.onEvent(getApplicationContext(), "pintu_sticker_add");

            // The image is read by name from the stickers asset folder and starts at half scale.
            ImageEntity entity = new ImageEntity("stickers/" + name, getResources());
            entity.setInitScaleFactor(0.5);

            entity.setSticker(false);
            // Centred in photoView: with photoView 1080 wide and the entity 300 wide, x is (1080 -
            // 300) / 2 = 390. The last argument is 0.
            entity.load(this, (photoView.getWidth() - entity.getWidth()) / 2,
                    (photoView.getHeight() - entity.getHeight()) / 2, 0);
            photoView.addImageEntity(entity);
            // The shared BitmapCache list also gets the entity, but only when that list exists.
            if (BitmapCache.getInstance().touchEntities != null) {
                BitmapCache.getInstance().touchEntities.add(entity);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so a failed sticker skips the remaining
            // steps and the editor keeps running.
            e.printStackTrace();
        }
    }


    public void setBgColor(int color) {
        // Logs an event on every call, including calls from applyTemplate. Picking a solid colour
        // also drops any gradient.
        UMPostUtils.INSTANCE.onEvent(getApplicationContext(), "pintu_bg_select");
        bgColor = color;
        photoLayout.setBackgroundColor(bgColor);
        selectedGradient = null;
    }

    /**
     * The solid entry shows the colour list and the gradient entry shows the gradient list; both
     * clear the picture. Picture entries set the picture instead. Every path ends in setBgColor
     * with the entry's colour, which clears the gradient; both choice entries give white.
     */
    public void selectBackground(BgEntity bgEntity, int index) {
        UMPostUtils.INSTANCE.onEvent(getApplicationContext(), "pintu_bg_form");

        bgIndex = index;
        bgRid = bgEntity.getRid();
        if (bgEntity.getRid() == R.mipmap.bg_solid_color) {
            bgGradualRecycler.setVisibility(View.GONE);
            bgColorRecycler.setVisibility(View.VISIBLE);
            photoLayout.clearBgImage();

        } else if (bgEntity.getRid() == R.mipmap.bg_gradient_color) {
            bgColorRecycler.setVisibility(View.GONE);
            bgGradualRecycler.setVisibility(View.VISIBLE);
            photoLayout.clearBgImage();
        } else {
            photoLayout.setBgForRid(bgRid);
        }
        setBgColor(bgEntity.getColor());
    }

    public void selectWatermark(int rid, int index) {
        waterMarkIndex = index;
        // The none entry maps to rid 0. applyTemplate does not carry a 0 watermark over to a new
        // layout.
        if (rid == R.mipmap.watermark_pre_no) {  //无
            photoLayout.setWaterMark(0);
        } else {
            photoLayout.setWaterMark(rid);
        }
    }

    @Override
    public Bitmap captureBitmap() throws OutOfMemoryError {
        try {
            containerWidth = containerLayout.getWidth();
            containerHeight = containerLayout.getHeight();

            Log.e("width * height", containerWidth + " * " + containerHeight);

            Bitmap cells = photoLayout.createImage();
            // The output takes the cell bitmap's size. Layers are drawn in order: base fill,
            // gradient, stretched background picture, cells, stickers, watermark.
            Bitmap result = Bitmap.createBitmap(cells.getWidth(), cells.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);


            // Nothing picked shows (and saves) white, the solid-colour entry the picker marks.
            canvas.drawColor(bgColor != 0 ? bgColor : Color.WHITE);

            // Drawn from corner to corner, so the gradient covers the white fill completely.
            if (selectedGradient != null) {
                int[] colors = new int[]{selectedGradient.getColorStart(), selectedGradient.getColorEnd()};
                LinearGradient linearGradient = new LinearGradient(0, 0,
                        result.getWidth(), result.getHeight(),
                        colors, null, Shader.TileMode.MIRROR);
                paint.setShader(linearGradient);
                canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
            }
            // The background picture is stretched over the whole result using full-source and
            // full-destination rects, then recycled after drawing.
            Bitmap bgImage = photoLayout.getBgBitmap();
            if (bgImage != null) {
                canvas.drawBitmap(bgImage, new Rect(0, 0, bgImage.getWidth(),
                                bgImage.getHeight()),
                        new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
                bgImage.recycle();
            }
            canvas.drawBitmap(cells, 0, 0, paint);

            // Stickers are drawn only when photoView has entities, rendered with the scale set in
            // applyTemplate.
            if (photoView.getImageEntities().size() > 0) {
                Bitmap stickers = photoView.createStickerBitmap(scale);
                canvas.drawBitmap(stickers, 0, 0, paint);
                stickers.recycle();
            }

            Bitmap watermarkBitmap = photoLayout.getWaterMarkBitmap();
            if (watermarkBitmap != null) {
                // Places the watermark bottom-right with margins of 21 dp on the right and 15 dp
                // at the bottom, each rounded by adding 0.5. At density 3 with 1080×1080 cells and
                // a 200×80 watermark: left = 1080 - 63 - 200 = 817 and top = 1080 - 45 - 80 = 955.
                int left = cells.getWidth() -
                        (int) (21 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f)
                        - watermarkBitmap.getWidth();
                int top = cells.getHeight() -
                        (int) (15 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f)
                        - watermarkBitmap.getHeight();
                canvas.drawBitmap(watermarkBitmap, left, top, paint);
                watermarkBitmap.recycle();
            }
            // The intermediate layers are freed before returning, so the caller only owns the
            // composed result bitmap.
            cells.recycle();
            // Asks the VM to collect after several large bitmaps have been recycled.
            System.gc();

            return result;
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError is rethrown unchanged, for the caller to handle.
            throw e;
        }
    }

    public void initBgEntities() {
        // Each entry pairs a thumbnail drawable with the colour that selectBackground passes to
        // setBgColor. selectBackground and applyTemplate test the rids of the first two entries.
        bgEntities.add(new BgEntity(R.mipmap.bg_solid_color, Color.parseColor("#ffffff")));
        bgEntities.add(new BgEntity(R.mipmap.bg_gradient_color, Color.parseColor("#ffffff")));
        bgEntities.add(new BgEntity(R.mipmap.bg_img_one, Color.parseColor("#F6E2EB")));
        bgEntities.add(new BgEntity(R.mipmap.bg_img_two, Color.parseColor("#ffffff")));
        bgEntities.add(new BgEntity(R.mipmap.bg_img_three, Color.parseColor("#CDF3E6")));
        bgEntities.add(new BgEntity(R.mipmap.bg_img_four, Color.parseColor("#F9B8CE")));
        bgEntities.add(new BgEntity(R.mipmap.bg_img_five, Color.parseColor("#E4D5FF")));
        bgEntities.add(new BgEntity(R.mipmap.bg_img_six, Color.parseColor("#FFE918")));
    }

    public void initFilters() {
        // Entry 0 has a null matrix, which applyFilter treats as clearing the filter. Every entry
        // carries a display label and the romanized name that the save event reports.
        filterEntities.add(new FilterEntity(R.mipmap.filter_img_no, null, "无", "wu"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.LIME, "青柠",
                "qing ning"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.ROMANTIC, "浪漫",
                "lang man"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.GOTHIC, "哥特",
                "ge te"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.NIGHT, "夜色",
                "ye se"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.ELEGANT, "淡雅",
                "dan ya"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.BLUES, "蓝调",
                "lan diao"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.HALO, "光晕",
                "guang yun"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.DREAM, "梦幻",
                "meng huan"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.SHARP, "锐色",
                "rui se"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.WINE, "酒红",
                "jiu hong"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.LAKE, "湖光",
                "hu guang"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.SEPIA, "褐片",
                "he pian"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.YELLOWED, "泛黄",
                "fan ning"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.TRADITIONAL, "传统",
                "chuan tong"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.BLACK_WHITE, "黑白",
                "hei bai"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.NOSTALGIC, "怀旧",
                "huai jiu"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.FILM, "胶片",
                "jiao pian"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.FILM2, "胶片2",
                "jiao pian2"));
        filterEntities.add(new FilterEntity(R.mipmap.filter_img, FilterMatrix.RETRO, "复古",
                "fu gu"));
    }

    public void initGradualColors() {
        // Start and end colour pairs for the gradient panel; setGradualBackground and
        // captureBitmap both read the two ends.
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FF9A9E"), Color.parseColor("#FAD0C4")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FAD0C4"), Color.parseColor("#FFD1FF")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FF9A9E"), Color.parseColor("#FECFEF")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FFECD2"), Color.parseColor("#FCB69F")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#F6D365"), Color.parseColor("#FDA085")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FDCBF1"), Color.parseColor("#E6DEE9")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FBC2EB"), Color.parseColor("#D3A6EE")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#CAB3FF"), Color.parseColor("#FFA9E7")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#D1C7FF"), Color.parseColor("#BE8FFF")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#9795F0"), Color.parseColor("#EDC8FB")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FFAF6F"), Color.parseColor("#FFE3B5")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FBA211"), Color.parseColor("#FCC729")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FF7600"), Color.parseColor("#FCA829")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#FFC15C"), Color.parseColor("#E06400")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#C65F0C"), Color.parseColor("#FF9B4A")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#76AAFF"), Color.parseColor("#B2C4FF")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#209CFF"), Color.parseColor("#68E0CF")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#007ADF"), Color.parseColor("#7DFFE5")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#1BCFFF"), Color.parseColor("#1972FF")));
        gradualColors.add(new GradualColorEntity(Color.parseColor("#0ACFFE"), Color.parseColor("#495AFF")));
    }

    public void initWatermarks() {
        // Index 0 is the none entry that selectWatermark turns into rid 0.
        waterMarkRids.add(R.mipmap.watermark_pre_no);
        waterMarkRids.add(R.mipmap.watermark_pre_one);
        waterMarkRids.add(R.mipmap.watermark_pre_two);
    }
}
