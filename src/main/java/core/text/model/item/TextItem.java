/*
 * An immutable pair of strings, both fixed at construction.
 */
package core.text.model.item;

/**
 * A text entry made of two strings.
 */
public class TextItem {
    public final String first;
    public final String second;

    public TextItem(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
