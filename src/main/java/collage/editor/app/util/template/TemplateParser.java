/*
 * Checks an asset name against NAME and builds a TemplateItem whose preview and template both
 * point at that asset. Its photo list holds one PieceState per cell, with bounds as 0..1 fractions
 * and mode numbered line by line, cell by cell.
 */
package collage.editor.app.util.template;

import collage.piece.PieceState;

import com.bratalia.puzzle.bean.puzzle.TemplateItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a frame template from its file name in assets/frame; the file itself is the preview.
 * "r2-1.png" is two rows, the first split into 2 cells side by side and the second a single
 * cell; "c1-3.png" is two columns, the first one cell and the second 3 cells stacked. Rows (or
 * columns) share the height (width) equally, and so do the cells within one.
 */
public class TemplateParser {
    /**
     * Each count has one or two digits, so "r10-2.png" matches and "r100.png" does not; matches
     * needs the whole name to fit.
     */
    public static final Pattern NAME = Pattern.compile("([rc])(\\d{1,2}(?:-\\d{1,2})*)\\.png");

    /** Null for a name that is not a template. */
    public static TemplateItem parse(String assetFileName) {
        Matcher matcher = NAME.matcher(assetFileName);
        if (!matcher.matches()) {
            return null;
        }
        boolean rows = matcher.group(1).equals("r");
        String[] lines = matcher.group(2).split("-");
        TemplateItem item = new TemplateItem();
        item.setPreview("assets://frame/" + assetFileName);
        item.setTemplate("assets://frame/" + assetFileName);
        item.setTitle(assetFileName.substring(0, assetFileName.length() - 4));
        for (int i = 0; i < lines.length; i++) {
            int cells = Integer.parseInt(lines[i]);
            // A count of 0, as in "r0.png", gives null instead of a template with an empty line.
            if (cells < 1) {
                return null;
            }
            float lineStart = i / (float) lines.length;
            float lineEnd = (i + 1) / (float) lines.length;
            for (int j = 0; j < cells; j++) {
                float cellStart = j / (float) cells;
                float cellEnd = (j + 1) / (float) cells;
                PieceState piece = new PieceState();
                piece.mode = item.getPhotoItemList().size();
                if (rows) {
                    piece.bounds.set(cellStart, lineStart, cellEnd, lineEnd);
                } else {
                    piece.bounds.set(lineStart, cellStart, lineEnd, cellEnd);
                }
                item.getPhotoItemList().add(piece);
            }
        }
        return item;
    }
}
