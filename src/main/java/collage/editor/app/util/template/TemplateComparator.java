/*
 * Templates are ordered by the size of their photo list, and ties fall to String.compareTo on
 * titles. So "r2" (2 pieces) sorts before "c1-3" (4 pieces), and "r1-1" sorts before "r2".
 */
package collage.editor.app.util.template;

import com.bratalia.puzzle.bean.puzzle.TemplateItem;

import java.util.Comparator;

/**
 * Fewer pieces first, then by title.
 */
public class TemplateComparator implements Comparator<TemplateItem> {
    @Override
    public int compare(TemplateItem a, TemplateItem b) {
        int byCount = Integer.compare(a.getPhotoItemList().size(), b.getPhotoItemList().size());
        return byCount != 0 ? byCount : a.getTitle().compareTo(b.getTitle());
    }
}
