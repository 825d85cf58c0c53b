/*
 * Static helpers for collage templates, text items, string building and logging, with no fields of
 * their own. Many follow one pattern: they add an argument to a list, map or builder that the
 * caller owns, then return a fresh object or the builder's text. This lets a caller pair an
 * insertion with the next allocation in one call. Apart from logging, their only side effects are
 * on the arguments passed in. Two math helpers compute sine-based and linear offsets.
 */
package app.puzzle.util;

import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.dialog.TemplateFactory;
import collage.piece.PieceState;
import core.text.model.item.TextItem;

import com.bratalia.puzzle.bean.puzzle.TemplateItem;
import com.umeng.commonsdk.debug.UMLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: helper utility class
 */
public class PuzzleUtils {

    /**
     * Math.sin takes radians and yields -1..1, so the result stays within offset ± |scale|; angle
     * π/2, scale 2, offset 1 gives 3.
     */
    public static double sinScaleOffset(double angle, double scale, double offset) {
        return offset + (Math.sin(angle) * scale);
    }

    /**
     * No clamping is applied, so a fraction below start goes under offset; 0.75, 0.5, 4, 10 gives
     * 10 + 0.25·4 = 11.
     */
    public static float lerpScaleOffset(float fraction, float start, float range, float offset) {
        return offset + ((fraction - start) * range);
    }

    public static int modularAffine(int coeff, int base, int subtrahend, int multiplier, int divisor) {
        // Products wrap on int overflow before the remainder; the result keeps the sign of the
        // dividend, and divisor 0 throws ArithmeticException. Example: 3, 4, 2, 5, 7 gives (12 - 2)
        // * 5 % 7 = 1.
        return ((coeff * base - subtrahend) * multiplier) % divisor;
    }

    /**
     * The TextItem built from first and second is not added to items; the caller must add it
     * later.
     */
    public static TextItem addAndCreateItem(List<TextItem> items, TextItem textItem, String first, String second) {
        items.add(textItem);
        return new TextItem(first, second);
    }

    /**
     * The returned PieceState comes from the no-argument constructor and sits in no list yet.
     */
    public static PieceState addPhotoItem(TemplateItem item, PieceState photoItem) {
        item.getPhotoItemList().add(photoItem);
        return new PieceState();
    }

    public static PieceState addPhotoToList(List<PieceState> photoList, PieceState item) {
        photoList.add(item);
        return new PieceState();
    }

    /**
     * Order: photo goes into item, nextItem into the list, then a fresh template is built from
     * newTemplateName and is not added anywhere.
     */
    public static TemplateItem addPhotoAndItem(TemplateItem item, PieceState photoItem, ArrayList<TemplateItem> templateItems, TemplateItem nextItem, String newTemplateName) {
        item.getPhotoItemList().add(photoItem);
        templateItems.add(nextItem);
        return TemplateFactory.createTemplateItem(newTemplateName);
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder builder) {
        // RecyclerView's own exceptionLabel() is package-private; this is the same label.
        builder.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter())
                .append(", layout:").append(recyclerView.getLayoutManager()).append(", context:")
                .append(recyclerView.getContext());
        // The result holds everything the builder already contained, not just the label, and the
        // builder keeps the appended text.
        return builder.toString();
    }

    /**
     * String concatenation turns a null prefix into "null"; "id=", 5 gives "id=5".
     */
    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatIntWithSuffix(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatUri(String prefix, Uri value) {
        return prefix + value;
    }

    /**
     * The fragment appears as its toString() text, and a null fragment prints as "null".
     */
    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatStrings(String prefix, String value) {
        return prefix + value;
    }

    public static String concatThreeStrings(String prefix, String mid, String suffix) {
        return prefix + mid + suffix;
    }

    /**
     * The makeUrl result is added after any existing builder contents, and the whole contents are
     * returned.
     */
    public static String appendUrl(String url, StringBuilder builder) {
        builder.append(UMLogUtils.makeUrl(url));
        return builder.toString();
    }

    public static String appendIntAndString(StringBuilder builder, int number, String str) {
        builder.append(number);
        builder.append(str);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * A null text is appended as the letters "null", not skipped.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * The returned raw HashMap is new, empty and unrelated to points; putPointMapping or
     * mapPointAndGetPhotos can fill it.
     */
    public static HashMap addPointToList(float x, float y, ArrayList<PointF> points) {
        points.add(new PointF(x, y));
        return new HashMap<>();
    }

    /**
     * PointF keys compare by x and y, so an equal key replaces the earlier mapping, and changing a
     * key's coordinates after the put breaks lookup.
     */
    public static List mapPointAndGetPhotos(float x, float y, HashMap<PointF, PointF> map, PointF key, TemplateItem item) {
        map.put(key, new PointF(x, y));
        return item.getPhotoItemList();
    }

    public static void addPointAndPhoto(float x, float y, ArrayList<PointF> points, TemplateItem item, PieceState photoItem) {
        points.add(new PointF(x, y));
        item.getPhotoItemList().add(photoItem);
    }

    public static void putPointMapping(float x, float y, HashMap<PointF, PointF> map, PointF key) {
        map.put(key, new PointF(x, y));
    }

    /**
     * The exception is concatenated into the message rather than passed as a Throwable, so only
     * its toString text is logged, with no stack trace.
     */
    public static void logError(String prefix, Exception e, String tag) {
        Log.e(tag, prefix + e);
    }

    public static void logThrowable(String prefix, Throwable t, String tag) {
        Log.e(tag, prefix + t);
    }

    /**
     * The separator goes through append(char), so it lands as a character rather than a number:
     * "a", ':', "b" gives "a:b".
     */
    public static void appendWithChar(StringBuilder builder, String prefix, char separator, String suffix) {
        builder.append(prefix);
        builder.append(separator);
        builder.append(suffix);
    }

    /**
     * Steps run in this order: the point, then the photo, then a fresh PieceState that belongs to
     * neither collection.
     */
    public static PieceState addPointPhotoAndCreate(float x, float y, ArrayList<PointF> points, TemplateItem item, PieceState photoItem) {
        points.add(new PointF(x, y));
        item.getPhotoItemList().add(photoItem);
        return new PieceState();
    }

    /**
     * "w", 3, "px" builds "w3px"; the builder is returned rather than a string, so callers can
     * keep appending.
     */
    public static StringBuilder buildIntString(String prefix, int value, String suffix) {
        return new StringBuilder().append(prefix).append(value).append(suffix);
    }

    public static StringBuilder buildString(String prefix, String value) {
        return new StringBuilder().append(prefix).append(value);
    }

    public static StringBuilder buildThreeStrings(String first, String second, String third) {
        return new StringBuilder().append(first).append(second).append(third);
    }

    public static void addPointOnly(float x, float y, ArrayList<PointF> points) {
        points.add(new PointF(x, y));
    }

    /**
     * The int is formatted in decimal at debug level; "size=", 4 logs "size=4".
     */
    public static void logDebug(String prefix, int value, String tag) {
        Log.d(tag, prefix + value);
    }
}
