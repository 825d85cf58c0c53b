package app.popup;

import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 * 
 */
public class ActionItem {
	public String title;
	public boolean keepOpen;
	public Drawable icon;
	/**
	 * Stays -1 when built with the no-argument constructor.
	 */
	public int actionId = -1;
	
	public ActionItem() {
	}
	
	public ActionItem(int actionId, String title, Drawable icon) {
		this.title = title;
		this.icon = icon;
		this.actionId = actionId;
	}
}
