/*
 * Drives a collage editing screen. It builds a list of templates, either constructed in code or
 * parsed from the files in the app's frame asset folder, optionally keeps only those with a given
 * number of pieces, and shows them in a horizontal list. The selected template stores each piece's
 * image path in that piece's tag, and these tags are carried across template switches, saved in
 * the instance state and restored on recreation. Subclasses lay out the canvas in applyTemplate,
 * which first runs once the container has been measured and again on every template or ratio
 * change. saveImage renders the result through captureBitmap on a worker thread, writes it as a
 * JPEG, opens a preview screen and closes this one.
 */
package com.bratalia.puzzle.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.editor.app.action.ActionItemClickListener;
import collage.piece.PieceState;
import app.popup.ActionItem;
import app.popup.ActionPopup;
import app.puzzle.dialog.BitmapUtils;
import app.puzzle.dialog.DialogHelper;
import app.puzzle.dialog.FileUtils;
import app.puzzle.dialog.TemplateFactory;
import collage.editor.app.util.template.TemplateComparator;
import collage.editor.app.util.template.TemplateParser;
import collage.editor.app.widget.listener.TemplateSelectListener;
import app.puzzle.util.PuzzleUtils;

import com.dotools.umlibrary.UMPostUtils;
import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.activity.PreviewImgActivity;
import com.bratalia.puzzle.adapter.HorizontalPreviewTemplateAdapter;
import com.bratalia.puzzle.bean.puzzle.ImageEntity;
import com.bratalia.puzzle.bean.puzzle.MultiTouchEntity;
import com.bratalia.puzzle.bean.puzzle.TemplateItem;
import com.bratalia.puzzle.bean.puzzle.TextEntity;
import com.bratalia.puzzle.view.img.MyPhotoView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses supply three things: the layout resource, the drawing of a template into the
 * container, and the bitmap capture. This class gets taps from the template list and touch events
 * from the photo view through the two interfaces it implements.
 */
public abstract class BaseTemplateDetailActivity extends BasePhotoActivity implements HorizontalPreviewTemplateAdapter.OnTemplateClickListener, TemplateSelectListener {
    /**
     * Popup with a single delete item, anchored at a double-tapped image entity.
     */
    public ActionPopup actionMenu;
    /**
     * Adapter over templateItems. onCreate creates it only after loadTemplates has run, so it
     * wraps the final filtered list, and it is refreshed on every template switch.
     */
    public HorizontalPreviewTemplateAdapter adapter;
    /**
     * Hosts the canvas. Its measured size feeds mScale and computeFitSize, so neither gives a
     * usable result before the first layout pass.
     */
    public RelativeLayout containerLayout;
    public boolean isFrameImage = true; // 照片拼图
    /**
     * Computed from the container size in the first global layout callback; it stays 1 until then.
     */
    public float mScale = 1;
    /**
     * Saved and restored with the instance state, and reset to false on every resume.
     */
    public boolean mClickedShareButton = false;
    /**
     * Last entity selected or double-tapped in the photo view. Text entities are stored here too,
     * so its runtime type may be TextEntity.
     */
    public ImageEntity mainImageEntity = null;
    /**
     * Created in code, not taken from the layout. Its images are released on pause and reloaded on
     * resume, and its entities are carried through the instance state.
     */
    public MyPhotoView photoView;
    /**
     * Starts from the value stored under "ratio" in the private preferences, or 0 when nothing is
     * stored. setRatio changes it and re-applies the template.
     */
    public int ratio = 0;
    /**
     * Template on the canvas. Each of its pieces keeps an image path in its tag field, which is
     * null or empty when the slot has no image.
     */
    public TemplateItem selectedTemplate;
    public RecyclerView templateView;
    /**
     * Templates offered in the list. loadTemplates replaces this field with a new list instead of
     * clearing the old one.
     */
    public ArrayList<TemplateItem> templateItems = new ArrayList<>();
    public SharedPreferences prefs;
    /**
     * Image paths collected from the tags of each template being left. They are used to fill the
     * empty slots of the next template.
     */
    public List<String> imagePaths = new ArrayList<>();
    /**
     * When above 0, only templates with exactly this many pieces are listed; at 0 every template
     * is listed.
     */
    public int imageInTemplateCount = 0;

    /**
     * The intent is read first, then the popup is built. After that, state is either restored or
     * set up fresh, and only then is the adapter created, because loadTemplates swaps out
     * templateItems and the adapter must wrap the final list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // These preferences are used here only to read the initial ratio.
        prefs = getSharedPreferences("templateDetailPref", Context.MODE_PRIVATE);

        ratio = prefs.getInt("ratio", 0);

        // Intent defaults are: no piece-count filter, the asset-based template type, the first
        // template, and no picked paths.
        imageInTemplateCount = getIntent().getIntExtra("imageInTemplateCount", 0);
        isFrameImage = getIntent().getBooleanExtra("frameImage", true);

        int selectedTemplateIndex = getIntent().getIntExtra("selectedTemplateIndex", 0);
        ArrayList<String> pickedPaths = getIntent().getStringArrayListExtra("imagePaths");

        containerLayout = findViewById(R.id.containerLayout);
        templateView = findViewById(R.id.templateView);

        // The photo view reports double taps and selections back to this activity. Clicks on the
        // popup's item go to an ActionItemClickListener bound to this activity.
        photoView = new MyPhotoView(this);
        photoView.setOnDoubleClickListener(this);
        ActionItem actionItem = new ActionItem(2, null, getResources().getDrawable(R.drawable.ic_menu_delete));
        actionMenu = new ActionPopup(this, LinearLayout.HORIZONTAL);
        actionMenu.addItem(actionItem);
        actionMenu.setOnActionItemClickListener(new ActionItemClickListener(this));

        // On recreation, the saved count and template type override the intent's values before the
        // templates are loaded, so the rebuilt list is filtered the same way as the saved one.
        if (savedInstanceState != null) {
            mClickedShareButton = savedInstanceState.getBoolean("mClickedShareButton", false);
            int savedTemplateIndex = savedInstanceState.getInt("mSelectedTemplateItemIndex", 0);
            imageInTemplateCount = savedInstanceState.getInt("mImageInTemplateCount", 0);
            // When the key is absent, the restored type defaults to false, which means the
            // built-in templates.
            isFrameImage = savedInstanceState.getBoolean("mIsFrameImage", false);

            loadTemplates(isFrameImage);

            // If the saved index falls outside the rebuilt list, selectedTemplate stays null and
            // the tag restore below is skipped.
            if (savedTemplateIndex < templateItems.size() && savedTemplateIndex >= 0) {
                selectedTemplate = templateItems.get(savedTemplateIndex);
            }

            if (selectedTemplate != null) {
                ArrayList<String> photoItemImagePaths = savedInstanceState.getStringArrayList("photoItemImagePaths");
                if (photoItemImagePaths != null) {
                    // Tags are restored by position, up to the shorter of the two lists. With 4
                    // saved paths and a 3-piece template, the first 3 paths are used and the
                    // fourth is ignored.
                    int count = Math.min(photoItemImagePaths.size(), selectedTemplate.getPhotoItemList().size());

                    for (int i = 0; i < count; i++) {
                        selectedTemplate.getPhotoItemList().get(i).tag = photoItemImagePaths.get(i);
                    }
                }
            }

            // restore photoView image entities
            ArrayList<ImageEntity> photoViewImageEntities = savedInstanceState.getParcelableArrayList("mPhotoViewImageEntities");

            if (photoViewImageEntities != null) {
                photoView.setImageEntities(photoViewImageEntities);
            }
        } else {
            // On a fresh start, the intent's index picks the template from the filtered list. The
            // picked paths are then assigned to its pieces in order; with 2 paths and a 3-piece
            // template, the third piece's tag is left as it was.
            loadTemplates(isFrameImage);

            selectedTemplate = templateItems.get(selectedTemplateIndex);
            selectedTemplate.setSelected(true);
            if (pickedPaths != null) {
                int count = Math.min(pickedPaths.size(), selectedTemplate.getPhotoItemList().size());
                for (int i = 0; i < count; i++) {
                    selectedTemplate.getPhotoItemList().get(i).tag = pickedPaths.get(i);
                }
            }
        }

        adapter = new HorizontalPreviewTemplateAdapter(templateItems, this, isFrameImage/*模板类型*/);
        // Fixed size tells the RecyclerView that adapter changes do not change its own size, so it
        // can skip re-measuring itself on updates.
        templateView.setHasFixedSize(true);
        templateView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        templateView.setAdapter(adapter);

        // The container has no size until it is laid out, so the scale and the first applyTemplate
        // wait for the first global layout pass. The listener then removes itself, so later layout
        // passes do not re-apply the template.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mScale = BitmapUtils.getScale(containerLayout.getWidth(), containerLayout.getHeight());
                applyTemplate(selectedTemplate);
                containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Scrolls the chosen template into view, but only when the intent's index lies inside the
        // list.
        if(templateItems != null){
            if(selectedTemplateIndex >= 0 && selectedTemplateIndex < templateItems.size()){
                templateView.scrollToPosition(selectedTemplateIndex);
            }
        }
    }

    public abstract void applyTemplate(TemplateItem templateItem);

    /**
     * Scales a width × height box to fit the container while keeping its aspect ratio, enlarging
     * or shrinking as needed. The axis with the larger ratio to the container is pinned to the
     * container's size, and the other axis is divided by that ratio. Example with a 1000 × 800
     * container: 2000 × 1000 gives ratios 2 and 1.25, so the result is [1000, 500]; 500 × 1600
     * gives 0.5 and 2, so the result is [250, 800]. Equal ratios take the width branch, and
     * results are truncated to int.
     */
    public int[] computeFitSize(int width, int height) {
        int[] res = new int[2];
        float scaleX = ((float) width) / containerLayout.getWidth();
        float scaleY = ((float) height) / containerLayout.getHeight();
        float scale = Math.max(scaleX, scaleY);
        if (scale == scaleX) {
            res[0] = containerLayout.getWidth();
            res[1] =  (int) (( height )/(scale));
        } else {
            res[0] = (int) (( (width) )/(scale));
            res[1] = containerLayout.getHeight();
        }
        return res;
    }

    /**
     * saveImage calls this on a worker thread, so an implementation runs off the main thread. Any
     * exception it throws is caught there and ends the save without a preview.
     */
    public abstract Bitmap captureBitmap();

    /**
     * Layout resource set as the content view. It must contain views with the ids containerLayout
     * and templateView, which onCreate looks up.
     */
    public abstract int getLayoutId();


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A double tap on a text entity only records it. On any other entity, the delete popup opens
     * at the entity's centre, sized by its bitmap, so such entities must hold a BitmapDrawable for
     * the cast to succeed.
     */
    @Override
    public void onDoubleClick(MyPhotoView view, MultiTouchEntity multiTouchEntity) {
        if (multiTouchEntity instanceof TextEntity) {
            mainImageEntity = (TextEntity) multiTouchEntity;
            return;
        }
        mainImageEntity = (ImageEntity) multiTouchEntity;
        Bitmap bm = ((BitmapDrawable) mainImageEntity.getDrawable()).getBitmap();
        actionMenu.showAtAnchor(view, (int) mainImageEntity.getCenterX(), (int) mainImageEntity.getCenterY(), bm.getWidth(), bm.getHeight());
    }

    /**
     * Image memory is released while the screen is hidden. onResume reloads it, so the two calls
     * must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();

        photoView.unloadImages();
    }

    /**
     * Reloads the images dropped in onPause and redraws the view. The share flag is cleared on
     * every return to the screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        photoView.loadImages(this);
        photoView.invalidate();

        if (mClickedShareButton) {
            mClickedShareButton = false;
        }
    }

    /**
     * Writes what onCreate's restore branch reads back under the same keys: the template's index
     * in the list (0 when it is not found), one tag per piece, the photo view entities, the filter
     * count, the template type and the share flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int selectedTemplateItemIndex = templateItems.indexOf(selectedTemplate);
        outState.putInt("mSelectedTemplateItemIndex", selectedTemplateItemIndex < 0 ? 0 : selectedTemplateItemIndex);

        ArrayList<String> photoItemImagePaths = new ArrayList<String>();

        // Null tags are written back as empty strings, so the saved list holds exactly one entry
        // per piece and the positions line up on restore. This also changes the tags on the live
        // template.
        for (PieceState photo : selectedTemplate.getPhotoItemList()) {
            if (photo.tag == null) {
                photo.tag = "";
            }
            photoItemImagePaths.add(photo.tag);
        }

        outState.putStringArrayList("photoItemImagePaths", photoItemImagePaths);

        // save photoView image entities
        outState.putParcelableArrayList("mPhotoViewImageEntities", photoView.getImageEntities());
        outState.putInt("mImageInTemplateCount", imageInTemplateCount);
        outState.putBoolean("mIsFrameImage", isFrameImage);
        outState.putBoolean("mClickedShareButton", mClickedShareButton);
    }


    /**
     * Records the touched entity without showing the popup, unlike a double tap.
     */
    @Override
    public void onEntitySelected(MyPhotoView photoView, MultiTouchEntity multiTouchEntity) {
        if (multiTouchEntity instanceof TextEntity) {
            mainImageEntity = (TextEntity) multiTouchEntity;
        } else {
            mainImageEntity = (ImageEntity) multiTouchEntity;
        }
    }

    /**
     * Does nothing; a reset leaves the selection and the tags as they are.
     */
    @Override
    public void onTemplateReset() {
    }

    /**
     * On a switch, an analytics event named for the template type is logged. Image paths are then
     * moved from the old template into the new one, the selection is updated in the list, and the
     * canvas is redrawn.
     */
    @Override
    public void onTemplateSelected(TemplateItem template) {
        if (isFrameImage) {
            UMPostUtils.INSTANCE.onEvent(getApplicationContext(), "pintu_model_select");
        } else {
            UMPostUtils.INSTANCE.onEvent(getApplicationContext(), "pip_model_select");
        }
        // The old template is deselected first, while selectedTemplate still points at it.
        selectedTemplate.setSelected(false);

        // Non-empty tags are gathered into imagePaths. Inside the current size a tag replaces the
        // entry at index i, so each switch keeps one entry per piece. Example: an empty list and
        // tags ["a", "", "c"] give [a], then [a, c].
        for (int i = 0; i < selectedTemplate.getPhotoItemList().size(); i++) {
            PieceState photo = selectedTemplate.getPhotoItemList().get(i);
            String tag = photo.tag;
            if ((tag != null) && (tag.length() > 0)) {
                if(i < imagePaths.size()){
                    imagePaths.set(i, photo.tag);
                }else{
                    imagePaths.add(photo.tag);
                }
            }
        }

        // Only empty slots of the new template are filled, by position, up to the shorter of the
        // two lengths. Example: imagePaths [a, c] and a new 3-piece template with tags [null, x,
        // null] give [a, x, null]. Piece 1 keeps x, and piece 2 lies past the count.
        int count = Math.min(imagePaths.size(), template.getPhotoItemList().size());

        for (int i = 0; i < count; i++) {
            PieceState photo = template.getPhotoItemList().get(i);
            String tag = photo.tag;
            // A null or empty tag counts as an empty slot.
            if ((tag == null) || (tag.length() < 1)) {
                photo.tag = imagePaths.get(i);
            }
        }

        selectedTemplate = template;
        selectedTemplate.setSelected(true);
        // Redraws every row, so both the old and the new selection marks update.
        adapter.notifyDataSetChanged();

        // The canvas is rebuilt for the new template using the tags just filled.
        applyTemplate(template);
    }

    /**
     * Runs on the thread-pool executor, so it may run alongside other AsyncTasks. onPreExecute
     * shows a dialog on the calling thread, so this method must be called on the main thread. The
     * dialog is closed afterwards whether or not the save succeeded.
     */
    public void saveImage() {
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                File file;
                try {
                    Bitmap bm = captureBitmap();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
                    // The file name is the current local time in the pattern
                    // year.month.day.hour.minute.second, followed by .jpg.
                    String fileName = df.format(Calendar.getInstance().getTime()) + ".jpg";
                    // The photo directory is created if needed before the bitmap is written into
                    // it.
                    FileUtils.INSTANCE.ensureDir(FileUtils.INSTANCE.getPhotoDir());
                    String path = FileUtils.INSTANCE.getPhotoDir() + fileName;
                    FileUtils.INSTANCE.saveBitmap(path, bm);
                    file = new File(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    file = null;
                }
                return file;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                DialogHelper.INSTANCE.showProgress(BaseTemplateDetailActivity.this, getResources().getString(R.string.dialog_make));
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);
                try {
                    // The dialog is the static one that DialogHelper keeps, and it is set to null
                    // after dismissal. Errors while dismissing are only printed, so the rest of
                    // the method still runs.
                    if ((DialogHelper.dialog != null) && DialogHelper.dialog.isShowing()) {
                        DialogHelper.dialog.dismiss();
                        DialogHelper.dialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // saving failed, there is nothing to show
                if (result == null) {
                    return;
                }
                // The saved file is handed to the media scanner and the user is told it was saved.
                // The preview screen is then opened with the path under "photo_path", and this
                // activity finishes.
                FileUtils.INSTANCE.scanMedia(getApplicationContext(), result.getPath());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), PreviewImgActivity.class);
                intent.putExtra("photo_path", result.getPath());
                startActivity(intent);
                finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The new ratio is not written to the preferences. It takes effect only through the immediate
     * re-apply.
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
        applyTemplate(selectedTemplate);
    }

    /**
     * Builds the full set for the given type, then fills a new templateItems list. When
     * imageInTemplateCount is above 0, only templates whose piece count equals it are kept.
     * Because it reads imageInTemplateCount, onCreate sets that value before calling this method.
     */
    public final void loadTemplates(boolean frameImage) {
        ArrayList<TemplateItem> templatesAll = new ArrayList<>();
        if (!frameImage) {
            // built-in templates
            ArrayList<TemplateItem> templatesAll2 = new ArrayList<>();

            // Built-in templates are chained by key. Each addPhotoAndItem call passes the template
            // being built, its last piece, the output list and the next key, and its return value
            // becomes itemInfo for that next key. Keys starting 0_ configure one piece, 1_ two and
            // 2_ three. Each further piece comes from addPhotoItem, called with the current
            // template and the previous piece.
            TemplateItem itemInfo = TemplateFactory.createTemplateItem("0_0");
            PieceState p0_0_0 = new PieceState();
            p0_0_0.mode = 0;
            p0_0_0.name = TemplateFactory.buildPreviewPath("0_0", 0);
            p0_0_0.offsetX = 344;
            p0_0_0.offsetY = 120;

            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_0_0, templatesAll2, itemInfo, "0_1");
            PieceState p0_1_0 = new PieceState();
            p0_1_0.mode = 0;
            p0_1_0.name = TemplateFactory.buildPreviewPath("0_1", 0);
            p0_1_0.offsetX = 60;
            p0_1_0.offsetY = 238;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_1_0, templatesAll2, itemInfo, "0_2");
            PieceState p0_2_0 = new PieceState();
            p0_2_0.mode = 0;
            p0_2_0.name = TemplateFactory.buildPreviewPath("0_2", 0);
            p0_2_0.offsetX = 75;
            p0_2_0.offsetY = 103;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_2_0, templatesAll2, itemInfo, "0_3");
            PieceState p0_3_0 = new PieceState();
            p0_3_0.mode = 0;
            p0_3_0.name = TemplateFactory.buildPreviewPath("0_3", 0);
            p0_3_0.offsetX = 28;
            p0_3_0.offsetY = 62;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_3_0, templatesAll2, itemInfo, "0_4");
            PieceState p0_4_0 = new PieceState();
            p0_4_0.mode = 0;
            p0_4_0.name = TemplateFactory.buildPreviewPath("0_4", 0);
            p0_4_0.offsetX = 63;
            p0_4_0.offsetY = 68;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_4_0, templatesAll2, itemInfo, "0_5");
            PieceState p0_5_0 = new PieceState();
            p0_5_0.mode = 0;
            p0_5_0.name = TemplateFactory.buildPreviewPath("0_5", 0);
            p0_5_0.offsetX = 78;
            p0_5_0.offsetY = 444;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_5_0, templatesAll2, itemInfo, "0_6");
            PieceState p0_6_0 = new PieceState();
            p0_6_0.mode = 0;
            p0_6_0.name = TemplateFactory.buildPreviewPath("0_6", 0);
            p0_6_0.offsetX = 110;
            p0_6_0.offsetY = 425;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_6_0, templatesAll2, itemInfo, "0_7");
            PieceState p0_7_0 = new PieceState();
            p0_7_0.mode = 0;
            p0_7_0.name = TemplateFactory.buildPreviewPath("0_7", 0);
            p0_7_0.offsetX = 84;
            p0_7_0.offsetY = 74;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_7_0, templatesAll2, itemInfo, "0_8");
            PieceState p0_8_0 = new PieceState();
            p0_8_0.mode = 0;
            p0_8_0.name = TemplateFactory.buildPreviewPath("0_8", 0);
            p0_8_0.offsetX = 232;
            p0_8_0.offsetY = 215;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_8_0, templatesAll2, itemInfo, "0_9");
            PieceState p0_9_0 = new PieceState();
            p0_9_0.mode = 0;
            p0_9_0.name = TemplateFactory.buildPreviewPath("0_9", 0);
            p0_9_0.offsetX = 83;
            p0_9_0.offsetY = 183;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_9_0, templatesAll2, itemInfo, "0_10");
            PieceState p0_10_0 = new PieceState();
            p0_10_0.mode = 0;
            p0_10_0.name = TemplateFactory.buildPreviewPath("0_10", 0);
            p0_10_0.offsetX = 61;
            p0_10_0.offsetY = 216;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_10_0, templatesAll2, itemInfo, "0_11");
            PieceState p0_11_0 = new PieceState();
            p0_11_0.mode = 0;
            p0_11_0.name = TemplateFactory.buildPreviewPath("0_11", 0);
            p0_11_0.offsetX = 138;
            p0_11_0.offsetY = 62;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_11_0, templatesAll2, itemInfo, "0_12");
            PieceState p0_12_0 = new PieceState();
            p0_12_0.mode = 0;
            p0_12_0.name = TemplateFactory.buildPreviewPath("0_12", 0);
            p0_12_0.offsetX = 169;
            p0_12_0.offsetY = 161;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_12_0, templatesAll2, itemInfo, "0_13");
            PieceState p0_13_0 = new PieceState();
            p0_13_0.mode = 0;
            p0_13_0.name = TemplateFactory.buildPreviewPath("0_13", 0);
            p0_13_0.offsetX = 21;
            p0_13_0.offsetY = 179;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_13_0, templatesAll2, itemInfo, "0_14");
            PieceState p0_14_0 = new PieceState();
            p0_14_0.mode = 0;
            p0_14_0.name = TemplateFactory.buildPreviewPath("0_14", 0);
            p0_14_0.offsetX = 150;
            p0_14_0.offsetY = 319;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_14_0, templatesAll2, itemInfo, "0_15");
            PieceState p0_15_0 = new PieceState();
            p0_15_0.mode = 0;
            p0_15_0.name = TemplateFactory.buildPreviewPath("0_15", 0);
            p0_15_0.offsetX = 30;
            p0_15_0.offsetY = 146;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_15_0, templatesAll2, itemInfo, "0_16");
            PieceState p0_16_0 = new PieceState();
            p0_16_0.mode = 0;
            p0_16_0.name = TemplateFactory.buildPreviewPath("0_16", 0);
            p0_16_0.offsetX = 59;
            p0_16_0.offsetY = 247;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_16_0, templatesAll2, itemInfo, "0_17");
            PieceState p0_17_0 = new PieceState();
            p0_17_0.mode = 0;
            p0_17_0.name = TemplateFactory.buildPreviewPath("0_17", 0);
            p0_17_0.offsetX = 43;
            p0_17_0.offsetY = 87;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_17_0, templatesAll2, itemInfo, "0_18");
            PieceState p0_18_0 = new PieceState();
            p0_18_0.mode = 0;
            p0_18_0.name = TemplateFactory.buildPreviewPath("0_18", 0);
            p0_18_0.offsetX = 75;
            p0_18_0.offsetY = 141;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_18_0, templatesAll2, itemInfo, "0_19");
            PieceState p0_19_0 = new PieceState();
            p0_19_0.mode = 0;
            p0_19_0.name = TemplateFactory.buildPreviewPath("0_19", 0);
            p0_19_0.offsetX = 29;
            p0_19_0.offsetY = 129;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_19_0, templatesAll2, itemInfo, "0_20");
            PieceState p0_20_0 = new PieceState();
            p0_20_0.mode = 0;
            p0_20_0.name = TemplateFactory.buildPreviewPath("0_20", 0);
            p0_20_0.offsetX = 140;
            p0_20_0.offsetY = 371;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p0_20_0, templatesAll2, itemInfo, "1_0");
            PieceState p1_0_0 = new PieceState();
            p1_0_0.mode = 0;
            p1_0_0.name = TemplateFactory.buildPreviewPath("1_0", 0);
            p1_0_0.offsetX = 35;
            p1_0_0.offsetY = 340;

            PieceState p1_0_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_0_0);
            // Within a template, each piece's mode equals the index passed to buildPreviewPath,
            // and the indices run 0, 1, 2 in order.
            p1_0_1.mode = 1;
            p1_0_1.name = TemplateFactory.buildPreviewPath("1_0", 1);
            p1_0_1.offsetX = 350;
            p1_0_1.offsetY = 340;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_0_1, templatesAll2, itemInfo, "1_1");
            PieceState p1_1_0 = new PieceState();
            p1_1_0.mode = 0;
            p1_1_0.name = TemplateFactory.buildPreviewPath("1_1", 0);
            p1_1_0.offsetX = 88;
            p1_1_0.offsetY = 197;

            PieceState p1_1_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_1_0);
            p1_1_1.mode = 1;
            p1_1_1.name = TemplateFactory.buildPreviewPath("1_1", 1);
            p1_1_1.offsetX = 289;
            p1_1_1.offsetY = 173;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_1_1, templatesAll2, itemInfo, "1_2");
            PieceState p1_2_0 = new PieceState();
            p1_2_0.mode = 0;
            p1_2_0.name = TemplateFactory.buildPreviewPath("1_2", 0);
            p1_2_0.offsetX = 42;
            p1_2_0.offsetY = 243;

            PieceState p1_2_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_2_0);
            p1_2_1.mode = 1;
            p1_2_1.name = TemplateFactory.buildPreviewPath("1_2", 1);
            p1_2_1.offsetX = 301;
            p1_2_1.offsetY = 145;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_2_1, templatesAll2, itemInfo, "1_3");
            PieceState p1_3_0 = new PieceState();
            p1_3_0.mode = 0;
            p1_3_0.name = TemplateFactory.buildPreviewPath("1_3", 0);
            p1_3_0.offsetX = 22;
            p1_3_0.offsetY = 202;

            PieceState p1_3_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_3_0);
            p1_3_1.mode = 1;
            p1_3_1.name = TemplateFactory.buildPreviewPath("1_3", 1);
            p1_3_1.offsetX = 346;
            p1_3_1.offsetY = 212;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_3_1, templatesAll2, itemInfo, "1_4");
            PieceState p1_4_0 = new PieceState();
            p1_4_0.mode = 0;
            p1_4_0.name = TemplateFactory.buildPreviewPath("1_4", 0);
            p1_4_0.offsetX = 84;
            p1_4_0.offsetY = 18;

            PieceState p1_4_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_4_0);
            p1_4_1.mode = 1;
            p1_4_1.name = TemplateFactory.buildPreviewPath("1_4", 1);
            p1_4_1.offsetX = 96;
            p1_4_1.offsetY = 330;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_4_1, templatesAll2, itemInfo, "1_5");
            PieceState p1_5_0 = new PieceState();
            p1_5_0.mode = 0;
            p1_5_0.name = TemplateFactory.buildPreviewPath("1_5", 0);
            p1_5_0.offsetX = 61;
            p1_5_0.offsetY = 151;

            PieceState p1_5_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_5_0);
            p1_5_1.mode = 1;
            p1_5_1.name = TemplateFactory.buildPreviewPath("1_5", 1);
            p1_5_1.offsetX = 334;
            p1_5_1.offsetY = 156;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_5_1, templatesAll2, itemInfo, "1_6");
            PieceState p1_6_0 = new PieceState();
            p1_6_0.mode = 0;
            p1_6_0.name = TemplateFactory.buildPreviewPath("1_6", 0);
            p1_6_0.offsetX = 91;
            p1_6_0.offsetY = 313;

            PieceState p1_6_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_6_0);
            p1_6_1.mode = 1;
            p1_6_1.name = TemplateFactory.buildPreviewPath("1_6", 1);
            p1_6_1.offsetX = 316;
            p1_6_1.offsetY = 313;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_6_1, templatesAll2, itemInfo, "1_7");
            PieceState p1_7_0 = new PieceState();
            p1_7_0.mode = 0;
            p1_7_0.name = TemplateFactory.buildPreviewPath("1_7", 0);
            p1_7_0.offsetX = 8;
            p1_7_0.offsetY = 231;

            PieceState p1_7_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_7_0);
            p1_7_1.mode = 1;
            p1_7_1.name = TemplateFactory.buildPreviewPath("1_7", 1);
            p1_7_1.offsetX = 247;
            p1_7_1.offsetY = 40;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_7_1, templatesAll2, itemInfo, "1_8");
            PieceState p1_8_0 = new PieceState();
            p1_8_0.mode = 0;
            p1_8_0.name = TemplateFactory.buildPreviewPath("1_8", 0);
            p1_8_0.offsetX = 68;
            p1_8_0.offsetY = 364;

            PieceState p1_8_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_8_0);
            p1_8_1.mode = 1;
            p1_8_1.name = TemplateFactory.buildPreviewPath("1_8", 1);
            p1_8_1.offsetX = 316;
            p1_8_1.offsetY = 425;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_8_1, templatesAll2, itemInfo, "1_9");
            PieceState p1_9_0 = new PieceState();
            p1_9_0.mode = 0;
            p1_9_0.name = TemplateFactory.buildPreviewPath("1_9", 0);
            p1_9_0.offsetX = 87;
            p1_9_0.offsetY = 378;

            PieceState p1_9_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_9_0);
            p1_9_1.mode = 1;
            p1_9_1.name = TemplateFactory.buildPreviewPath("1_9", 1);
            p1_9_1.offsetX = 354;
            p1_9_1.offsetY = 396;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_9_1, templatesAll2, itemInfo, "1_10");
            PieceState p1_10_0 = new PieceState();
            p1_10_0.mode = 0;
            p1_10_0.name = TemplateFactory.buildPreviewPath("1_10", 0);
            p1_10_0.offsetX = 128;
            p1_10_0.offsetY = 551;

            PieceState p1_10_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_10_0);
            p1_10_1.mode = 1;
            p1_10_1.name = TemplateFactory.buildPreviewPath("1_10", 1);
            p1_10_1.offsetX = 336;
            p1_10_1.offsetY = 566;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_10_1, templatesAll2, itemInfo, "1_11");
            PieceState p1_11_0 = new PieceState();
            p1_11_0.mode = 0;
            p1_11_0.name = TemplateFactory.buildPreviewPath("1_11", 0);
            p1_11_0.offsetX = 87;
            p1_11_0.offsetY = 365;

            PieceState p1_11_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_11_0);
            p1_11_1.mode = 1;
            p1_11_1.name = TemplateFactory.buildPreviewPath("1_11", 1);
            p1_11_1.offsetX = 426;
            p1_11_1.offsetY = 349;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_11_1, templatesAll2, itemInfo, "1_12");
            PieceState p1_12_0 = new PieceState();
            p1_12_0.mode = 0;
            p1_12_0.name = TemplateFactory.buildPreviewPath("1_12", 0);
            p1_12_0.offsetX = 52;
            p1_12_0.offsetY = 356;

            PieceState p1_12_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_12_0);
            p1_12_1.mode = 1;
            p1_12_1.name = TemplateFactory.buildPreviewPath("1_12", 1);
            p1_12_1.offsetX = 336;
            p1_12_1.offsetY = 15;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_12_1, templatesAll2, itemInfo, "1_13");
            PieceState p1_13_0 = new PieceState();
            p1_13_0.mode = 0;
            p1_13_0.name = TemplateFactory.buildPreviewPath("1_13", 0);
            p1_13_0.offsetX = 98;
            p1_13_0.offsetY = 333;

            PieceState p1_13_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_13_0);
            p1_13_1.mode = 1;
            p1_13_1.name = TemplateFactory.buildPreviewPath("1_13", 1);
            p1_13_1.offsetX = 396;
            p1_13_1.offsetY = 472;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_13_1, templatesAll2, itemInfo, "1_14");
            PieceState p1_14_0 = new PieceState();
            p1_14_0.mode = 0;
            p1_14_0.name = TemplateFactory.buildPreviewPath("1_14", 0);
            p1_14_0.offsetX = 268;
            p1_14_0.offsetY = 405;

            PieceState p1_14_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_14_0);
            p1_14_1.mode = 1;
            p1_14_1.name = TemplateFactory.buildPreviewPath("1_14", 1);
            p1_14_1.offsetX = 89;
            p1_14_1.offsetY = 691;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_14_1, templatesAll2, itemInfo, "1_15");
            PieceState p1_15_0 = new PieceState();
            p1_15_0.mode = 0;
            p1_15_0.name = TemplateFactory.buildPreviewPath("1_15", 0);
            p1_15_0.offsetX = 79;
            p1_15_0.offsetY = 596;

            PieceState p1_15_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_15_0);
            p1_15_1.mode = 1;
            p1_15_1.name = TemplateFactory.buildPreviewPath("1_15", 1);
            p1_15_1.offsetX = 320;
            p1_15_1.offsetY = 458;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_15_1, templatesAll2, itemInfo, "1_16");
            PieceState p1_16_0 = new PieceState();
            p1_16_0.mode = 0;
            p1_16_0.name = TemplateFactory.buildPreviewPath("1_16", 0);
            p1_16_0.offsetX = 72;
            p1_16_0.offsetY = 191;

            PieceState p1_16_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_16_0);
            p1_16_1.mode = 1;
            p1_16_1.name = TemplateFactory.buildPreviewPath("1_16", 1);
            p1_16_1.offsetX = 285;
            p1_16_1.offsetY = 315;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_16_1, templatesAll2, itemInfo, "1_17");
            PieceState p1_17_0 = new PieceState();
            p1_17_0.mode = 0;
            p1_17_0.name = TemplateFactory.buildPreviewPath("1_17", 0);
            p1_17_0.offsetX = 37;
            p1_17_0.offsetY = 177;

            PieceState p1_17_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_17_0);
            p1_17_1.mode = 1;
            p1_17_1.name = TemplateFactory.buildPreviewPath("1_17", 1);
            p1_17_1.offsetX = 313;
            p1_17_1.offsetY = 414;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_17_1, templatesAll2, itemInfo, "1_18");
            PieceState p1_18_0 = new PieceState();
            p1_18_0.mode = 0;
            p1_18_0.name = TemplateFactory.buildPreviewPath("1_18", 0);
            p1_18_0.offsetX = 165;
            p1_18_0.offsetY = 537;

            PieceState p1_18_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_18_0);
            p1_18_1.mode = 1;
            p1_18_1.name = TemplateFactory.buildPreviewPath("1_18", 1);
            p1_18_1.offsetX = 308;
            p1_18_1.offsetY = 248;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_18_1, templatesAll2, itemInfo, "1_19");
            PieceState p1_19_0 = new PieceState();
            p1_19_0.mode = 0;
            p1_19_0.name = TemplateFactory.buildPreviewPath("1_19", 0);
            p1_19_0.offsetX = 70;
            p1_19_0.offsetY = 611;

            PieceState p1_19_1 = PuzzleUtils.addPhotoItem(itemInfo, p1_19_0);
            p1_19_1.mode = 1;
            p1_19_1.name = TemplateFactory.buildPreviewPath("1_19", 1);
            p1_19_1.offsetX = 399;
            p1_19_1.offsetY = 611;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p1_19_1, templatesAll2, itemInfo, "2_0");
            PieceState p2_0_0 = new PieceState();
            p2_0_0.mode = 0;
            p2_0_0.name = TemplateFactory.buildPreviewPath("2_0", 0);
            p2_0_0.offsetX = 46;
            p2_0_0.offsetY = 12;

            PieceState p2_0_1 = PuzzleUtils.addPhotoItem(itemInfo, p2_0_0);
            p2_0_1.mode = 1;
            p2_0_1.name = TemplateFactory.buildPreviewPath("2_0", 1);
            p2_0_1.offsetX = 173;
            p2_0_1.offsetY = 249;

            PieceState p2_0_2 = PuzzleUtils.addPhotoItem(itemInfo, p2_0_1);
            p2_0_2.mode = 2;
            p2_0_2.name = TemplateFactory.buildPreviewPath("2_0", 2);
            p2_0_2.offsetX = 336;
            p2_0_2.offsetY = 29;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p2_0_2, templatesAll2, itemInfo, "2_1");
            PieceState p2_1_0 = new PieceState();
            p2_1_0.mode = 0;
            p2_1_0.name = TemplateFactory.buildPreviewPath("2_1", 0);
            p2_1_0.offsetX = 10;
            p2_1_0.offsetY = 127;

            PieceState p2_1_1 = PuzzleUtils.addPhotoItem(itemInfo, p2_1_0);
            p2_1_1.mode = 1;
            p2_1_1.name = TemplateFactory.buildPreviewPath("2_1", 1);
            p2_1_1.offsetX = 282;
            p2_1_1.offsetY = 0;

            PieceState p2_1_2 = PuzzleUtils.addPhotoItem(itemInfo, p2_1_1);
            p2_1_2.mode = 2;
            p2_1_2.name = TemplateFactory.buildPreviewPath("2_1", 2);
            p2_1_2.offsetX = 286;
            p2_1_2.offsetY = 329;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p2_1_2, templatesAll2, itemInfo, "2_2");
            PieceState p2_2_0 = new PieceState();
            // In 2_2 the pieces are configured in the order 2, 1, 0, for both mode and preview
            // index.
            p2_2_0.mode = 2;
            p2_2_0.name = TemplateFactory.buildPreviewPath("2_2", 2);
            p2_2_0.offsetX = 8;
            p2_2_0.offsetY = 3;

            PieceState p2_2_1 = PuzzleUtils.addPhotoItem(itemInfo, p2_2_0);
            p2_2_1.mode = 1;
            p2_2_1.name = TemplateFactory.buildPreviewPath("2_2", 1);
            p2_2_1.offsetX = 306;
            p2_2_1.offsetY = 143;

            PieceState p2_2_2 = PuzzleUtils.addPhotoItem(itemInfo, p2_2_1);
            p2_2_2.mode = 0;
            p2_2_2.name = TemplateFactory.buildPreviewPath("2_2", 0);
            p2_2_2.offsetX = 110;
            p2_2_2.offsetY = 290;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p2_2_2, templatesAll2, itemInfo, "2_3");
            PieceState p2_3_0 = new PieceState();
            p2_3_0.mode = 0;
            p2_3_0.name = TemplateFactory.buildPreviewPath("2_3", 0);
            p2_3_0.offsetX = 0;
            p2_3_0.offsetY = 287;

            PieceState p2_3_1 = PuzzleUtils.addPhotoItem(itemInfo, p2_3_0);
            p2_3_1.mode = 1;
            p2_3_1.name = TemplateFactory.buildPreviewPath("2_3", 1);
            p2_3_1.offsetX = 167;
            p2_3_1.offsetY = 193;

            PieceState p2_3_2 = PuzzleUtils.addPhotoItem(itemInfo, p2_3_1);
            p2_3_2.mode = 2;
            p2_3_2.name = TemplateFactory.buildPreviewPath("2_3", 2);
            p2_3_2.offsetX = 399;
            p2_3_2.offsetY = 99;
            itemInfo = PuzzleUtils.addPhotoAndItem(itemInfo, p2_3_2, templatesAll2, itemInfo, "2_4");
            PieceState p2_4_0 = new PieceState();
            p2_4_0.mode = 0;
            p2_4_0.name = TemplateFactory.buildPreviewPath("2_4", 0);
            p2_4_0.offsetX = 52;
            p2_4_0.offsetY = 180;

            PieceState p2_4_1 = PuzzleUtils.addPhotoItem(itemInfo, p2_4_0);
            p2_4_1.mode = 1;
            p2_4_1.name = TemplateFactory.buildPreviewPath("2_4", 1);
            p2_4_1.offsetX = 215;
            p2_4_1.offsetY = 360;

            PieceState p2_4_2 = PuzzleUtils.addPhotoItem(itemInfo, p2_4_1);
            p2_4_2.mode = 2;
            p2_4_2.name = TemplateFactory.buildPreviewPath("2_4", 2);
            p2_4_2.offsetX = 378;
            p2_4_2.offsetY = 206;
            // The last template, 2_4, has no following key. Its third piece and the template
            // itself are therefore added here directly, instead of through addPhotoAndItem.
            itemInfo.getPhotoItemList().add(p2_4_2);
            templatesAll2.add(itemInfo);


            templatesAll.addAll(templatesAll2);
        } else {
            // frame templates are read from the assets
            ArrayList<TemplateItem> templatesAll2 = new ArrayList<>();
            String[] list = null;
            try {
                AssetManager assetManager = getAssets();
                // Each file name in the frame asset folder is handed to TemplateParser. Names for
                // which it returns null are skipped, and the rest are sorted with
                // TemplateComparator. If listing fails, the IOException is printed and the list
                // stays empty; an empty folder also leaves it empty.
                list = assetManager.list("frame");

                if ((list != null) && (list.length > 0)) {
                    for (String item:list) {
                        TemplateItem temp = TemplateParser.parse(item);
                        if (temp != null) {
                            templatesAll2.add(temp);
                        }
                    }
                    Collections.sort(templatesAll2, new TemplateComparator());

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            templatesAll.addAll(templatesAll2);
        }
        templateItems = new ArrayList<>();

        // Example: with a count of 2, a 3-piece template is dropped, while with 0 every template
        // is kept.
        if (imageInTemplateCount > 0) {
            for (TemplateItem template:templatesAll) {
                if (template.getPhotoItemList().size() == imageInTemplateCount) {
                    templateItems.add(template);
                }
            }
        } else {
            templateItems.addAll(templatesAll);
        }
    }

}
