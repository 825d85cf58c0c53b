package app.puzzle.dialog;

import com.bratalia.puzzle.bean.puzzle.TemplateItem;

public class TemplateFactory {
    public static String buildPreviewPath(String name, int index) {
        return "assets://".concat("template").concat("/").concat(name).concat("_") + index + ".png";
    }

    /**
     * Preview and foreground use the same asset prefix with _preview and _fg suffixes. The title
     * is the raw name.
     */
    public static TemplateItem createTemplateItem(String name) {
        TemplateItem item = new TemplateItem();
        item.setPreview("assets://".concat("template").concat("/").concat(name).concat("_preview.png"));
        item.setTemplate("assets://".concat("template").concat("/").concat(name).concat("_fg.png"));
        item.setTitle(name);
        return item;
    }

}
