/*
 * Checks ImageTrimUtils on synthetic screenshots. Two shots cut from one random page, 150 rows
 * apart and sharing a footer, should give a crop height just above the footer. They should also
 * give offsets whose difference equals the scroll. A shot from an unrelated page should give
 * offsets {0, 0}.
 */
package app.puzzle.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTrimUtilsTest {
    private static final int W = 120, H = 400, SHIFT = 150, FOOTER = 60;

    /** rows of random pixels, no two alike */
    private static int[] page(long seed, int rows) {
        Random random = new Random(seed);
        int[] pixels = new int[W * rows];
        // Forcing alpha to 0xFF keeps every pixel opaque, so making the bitmap does not alter the
        // colours through premultiplication.
        for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt() | 0xFF000000;
        return pixels;
    }

    /** H rows of page from row from, the last FOOTER rows replaced by footer */
    private static Bitmap shot(int[] page, int from, int[] footer) {
        // Example: from 0 shows page rows 0 to 399 and from 150 shows rows 150 to 549, so the two
        // shots overlap by 250 page rows.
        int[] pixels = Arrays.copyOfRange(page, from * W, (from + H) * W);
        // The last 60 rows, 340 to 399, become the same footer in both shots, like a fixed bar on
        // a screen.
        System.arraycopy(footer, 0, pixels, (H - FOOTER) * W, FOOTER * W);
        return Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void findsWhereAScrolledShotContinuesAndNothingInAnUnrelatedOne() {
        // These are static fields of ImageTrimUtils, so the values set here stay for any later
        // code in the same process.
        ImageTrimUtils.borderMargin = 80;
        ImageTrimUtils.sampleStart = 16;
        int[] page = page(1, H + SHIFT);
        int[] footer = page(2, FOOTER);
        Bitmap upper = shot(page, 0, footer);
        Bitmap lower = shot(page, SHIFT, footer);

        // The footer both shots share is cut off the upper one.
        int cut = ImageTrimUtils.findCropHeight(upper, lower);
        // H - FOOTER - 1 is 339, the last row before the shared footer.
        assertEquals(H - FOOTER - 1, cut);
        // Upper keeps rows [0, a), lower starts at row b, which shows the same page row as row a.
        int[] offsets = ImageTrimUtils.findCropOffsets(cut, upper, lower);
        assertTrue(offsets[0] > ImageTrimUtils.borderMargin && offsets[0] < cut);
        // Upper row a shows page row a, and lower row b shows page row b + 150, so a matching pair
        // differs by 150.
        assertEquals(SHIFT, offsets[0] - offsets[1]);

        Bitmap unrelated = shot(page(3, H), 0, page(4, FOOTER));
        assertArrayEquals(new int[]{0, 0},
                ImageTrimUtils.findCropOffsets(ImageTrimUtils.findCropHeight(upper, unrelated), upper, unrelated));
    }
}
