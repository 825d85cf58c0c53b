/*
 * Robolectric tests, with native graphics, for the picture-in-picture editor. They check template,
 * sticker and filter switching, the template lists per piece count, where each piece sits, and the
 * colours both of the saved bitmap and of the on-screen layout. openWithBackground() opens the
 * editor through CollageMakerlActivityTest's helpers with solid-colour photos and waits until the
 * first photo becomes the background. pixelInPiece() and pixelInBand() turn a piece's frame, in
 * layout pixels, into sample points in a bitmap that is drawn at some scale.
 */
package com.bratalia.puzzle.activity;

import static com.bratalia.puzzle.activity.CollageMakerlActivityTest.assertColor;
import static com.bratalia.puzzle.activity.CollageMakerlActivityTest.click;
import static com.bratalia.puzzle.activity.CollageMakerlActivityTest.filter;
import static com.bratalia.puzzle.activity.CollageMakerlActivityTest.open;
import static com.bratalia.puzzle.activity.CollageMakerlActivityTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import collage.piece.PieceState;

import com.bratalia.puzzle.bean.puzzle.ImageEntity;
import com.bratalia.puzzle.bean.puzzle.TemplateItem;
import com.bratalia.puzzle.template.PhotoLayout;
import com.bratalia.puzzle.utils.FilterMatrix;
import com.linawlkj.ysbappp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PIPActivityTest {
    /**
     * Fixed solid colours let each sampled pixel tell apart the photo, the frame bands and the
     * sticker, before and after the filter.
     */
    static final int PHOTO = 0xFF2050C0, GREEN = 0xFF20A040, FRAME = 0xFF8FB8DE, FRAME2 = 0xFFE8A0BF, STICKER = 0xFFE53935;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A point well inside the piece (its mask is a rect or an ellipse over the same box). */
    static int pixelInPiece(Bitmap bitmap, RectF frame, float scale) {
        // Samples one fifth of the way into the box, which falls inside an inscribed ellipse too:
        // normalised (0.2, 0.2) gives 0.6² + 0.6² = 0.72 < 1. For example, left 100, width 200 and
        // scale 0.5 give x = (100 + 40) × 0.5 = 70.
        return bitmap.getPixel((int) ((frame.left + frame.width() / 5) * scale), (int) ((frame.top + frame.height() / 5) * scale));
    }

    /** A point in the frame band left of the piece (the band is 16 template pixels wide). */
    static int pixelInBand(Bitmap bitmap, PhotoLayout layout, RectF frame, float scale) {
        // 8 template pixels is half the band; the ratio converts it to layout pixels and the scale
        // converts those to bitmap pixels, so a ratio of 1.5 samples 12 layout pixels left of the
        // frame.
        return bitmap.getPixel((int) ((frame.left - 8 * layout.getRatio()) * scale), (int) (frame.centerY() * scale));
    }

    /** Opens the editor and waits for the first photo, blurred, to become the background. */
    static PIPActivity openWithBackground(TemporaryFolder tmp, int... colors) throws Exception {
        PIPActivity activity = open(PIPActivity.class, tmp, false, colors);
        // The background is set after an asynchronous blur, so the wait polls for it.
        StitchActivityTest.waitFor(() -> activity.photoLayout.getBackgroundImage() != null);
        assertEquals(View.GONE, activity.photoLayout.loadingView.getVisibility());
        return activity;
    }

    @Test
    public void switchTemplateStickerFilterAndSave() throws Exception {
        PIPActivity activity = openWithBackground(tmp, PHOTO);
        click(activity.templateView, 1, R.id.imageView);
        assertSame(activity.templateItems.get(1), activity.selectedTemplate);
        click(activity.stickerRecycler, 0, R.id.emoji_layout);
        // The checks below expect position 15 to apply FilterMatrix.BLACK_WHITE to the whole
        // composition.
        click(activity.filterRecycler, 15, R.id.filter_layout);
        // the sticker layer is tinted on screen as it is in the file
        assertEquals(View.LAYER_TYPE_HARDWARE, activity.photoView.getLayerType());

        PhotoLayout layout = activity.photoLayout;
        ImageEntity sticker = activity.photoView.getImageEntities().get(0);
        Bitmap saved = save(activity);
        float scale = activity.scale;
        // The saved width is the layout width times the editor's scale, cast to int.
        assertEquals((int) (layout.layoutWidth * scale), saved.getWidth());
        float[] bw = FilterMatrix.BLACK_WHITE;
        assertColor(filter(bw, PHOTO), pixelInPiece(saved, layout.pieceViews.get(0).frame, scale));
        // the background carried over to the new template shows around the frame
        assertColor(filter(bw, PHOTO), saved.getPixel(2, 2));
        assertColor(filter(bw, FRAME), pixelInBand(saved, layout, layout.pieceViews.get(0).frame, scale));
        assertColor(filter(bw, STICKER), saved.getPixel((int) (sticker.getCenterX() * scale), (int) (sticker.getCenterY() * scale)));
    }

    @Test
    public void templatesByPieceCountAndMaskPlacement() throws Exception {
        PIPActivity activity = openWithBackground(tmp, PHOTO, GREEN);
        // Expected template counts for one, two and three pieces, in that order.
        int[] expected = {21, 20, 5};
        for (int count = 1; count <= 3; count++) {
            activity.imageInTemplateCount = count;
            // Changing imageInTemplateCount alone has no effect; loadTemplates rebuilds the list
            // for the new count.
            activity.loadTemplates(false);
            assertEquals(expected[count - 1], activity.templateItems.size());
            for (TemplateItem item : activity.templateItems) {
                assertEquals(count, item.getPhotoItemList().size());
            }
        }

        PhotoLayout layout = activity.photoLayout;
        float ratio = layout.getRatio();
        Bitmap image = layout.createBitmap();
        for (int i = 0; i < 2; i++) {
            PieceState piece = activity.selectedTemplate.getPhotoItemList().get(i);
            RectF frame = layout.pieceViews.get(i).frame;
            // A piece's frame is its template offset times the layout ratio, to within 0.01.
            assertEquals(piece.offsetX * ratio, frame.left, 0.01);
            assertEquals(piece.offsetY * ratio, frame.top, 0.01);
            // Piece 0 shows the first photo and piece 1 the second, unfiltered.
            assertColor(i == 0 ? PHOTO : GREEN, pixelInPiece(image, frame, activity.scale));
        }
        // the first photo is the background, in the file and on screen, outside the frame bands
        assertColor(PHOTO, image.getPixel(2, 2));
        assertColor(FRAME2, pixelInBand(image, layout, layout.pieceViews.get(0).frame, activity.scale));
        // The screen bitmap has the view's own size, so the band is sampled with scale 1 instead
        // of activity.scale.
        Bitmap screen = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(screen));
        assertColor(PHOTO, screen.getPixel(2, 2));
        assertColor(FRAME2, pixelInBand(screen, layout, layout.pieceViews.get(0).frame, 1));
    }
}
