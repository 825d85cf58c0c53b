/*
 * A single callback that carries no arguments.
 */
package collage.editor.app.widget.listener;

/**
 * Told when the chosen template is reset to its starting state.
 */
public interface TemplateSelectListener {
    void onTemplateReset();
}
