/*
 * Holds the editor activity in a public, reassignable field for ActionPopup's callbacks to reach;
 * nothing else happens here.
 */
package collage.editor.app.action;

import app.popup.ActionPopup;

import com.bratalia.puzzle.base.BaseTemplateDetailActivity;

/**
 * The sticker popup's listener: ActionPopup acts on this editor's selected entity.
 */
public class ActionItemClickListener implements ActionPopup.OnActionItemClickListener {
    public BaseTemplateDetailActivity activity;

    public ActionItemClickListener(BaseTemplateDetailActivity activity) {
        this.activity = activity;
    }
}
