/*
 * Builds and shows an icon-and-text action menu in a popup placed next to an anchor view. The
 * constructor gets an inflater, inflates a horizontal or vertical root layout, and hands it to
 * BasePopup as the content view. addItem appends one inflated row per ActionItem to the tracks
 * container, putting separators between horizontal items, and wires the row's click handler.
 * showAtAnchor converts the anchor's position to screen coordinates and calls the base show to
 * configure the window; it then picks a position and animation that fit the screen before
 * displaying the popup. The items list and itemCount stay in step, so each row's click handler can
 * look up its item by index.
 */
package app.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import collage.editor.app.action.ActionItemClickListener;

import com.dotools.umlibrary.UMPostUtils;
import com.linawlkj.ysbappp.R;
import com.bratalia.puzzle.base.BaseTemplateDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class ActionPopup extends BasePopup implements PopupWindow.OnDismissListener {
	/**
	 * Values for animationStyle; ANIM_AUTO picks left, center or right from the anchor's
	 * horizontal position.
	 */
	protected static final int ANIM_GROW_FROM_LEFT = 1;
	protected static final int ANIM_GROW_FROM_RIGHT = 2;
	protected static final int ANIM_GROW_FROM_CENTER = 3;
	protected static final int ANIM_REFLECT = 4;
	protected static final int ANIM_AUTO = 5;
	
	public int animationStyle;
	public View rootView;
	public OnActionItemClickListener itemClickListener;
	public ScrollView scroller;
	public List<ActionItem> items = new ArrayList<ActionItem>();
	public LayoutInflater inflater;
	public ViewGroup trackContainer;
	
	/**
	 * Set when an item click closes the popup and cleared on every showAtAnchor.
	 */
	public boolean dismissRequested;
	/**
	 * Child position in trackContainer for the next view, counting separators; itemCount counts
	 * only items. Three horizontal items end with itemCount 3 and insertIndex 5.
	 */
	public int insertIndex;
	public int itemCount;
	public int orientation;
	/**
	 * 0 means not yet measured; the first showAtAnchor caches the measured width and later calls
	 * reuse it.
	 */
	public int popupWidth = 0;
	
	public interface OnActionItemClickListener {
	}

	public interface ActionDismissListener {
	}

	public ActionPopup(Context context) {
		this(context, LinearLayout.VERTICAL);
	}
	
	public ActionPopup(Context context, int orientation) {
		super(context);
		this.orientation = orientation;
		
		// Must be obtained before initView, which inflates through it.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (this.orientation == LinearLayout.HORIZONTAL) {
		    initView(R.layout.popup_horizontal);
		} else {
		    initView(R.layout.popup_vertical);
		}
		
		animationStyle = ANIM_AUTO;
		insertIndex = itemCount = 0;
	}
	
	public void initView(int rootViewId) {
        rootView = (ViewGroup) inflater.inflate(rootViewId, null);
        trackContainer = (ViewGroup) rootView.findViewById(R.id.tracks);
        scroller = (ScrollView) rootView.findViewById(R.id.scroller);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(rootView);
	}
	
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(ActionDismissListener listener) {
		setOnDismissListener(this);
	}
	
	@Override
	public void onDismiss() {
		if (!dismissRequested) 
		;
	}
	
	public  void addItem(final ActionItem action) {
		items.add(action);
		final int actionId = action.actionId;
		String title = action.title;
		Drawable icon = action.icon;
		
		View container;
		if (orientation == LinearLayout.HORIZONTAL) {
		    container= inflater.inflate(R.layout.action_item_horizontal, null);
		} else {
		    container= inflater.inflate(R.layout.action_item_vertical, null);
		}

		ImageView iconImage = (ImageView) container.findViewById(R.id.iv_icon);
		TextView textView = (TextView) container.findViewById(R.id.tv_title);
		
		if (icon != null) {
			iconImage.setImageDrawable(icon);
		} else {
			iconImage.setVisibility(View.GONE);
		}
		
		if (title != null) {
			textView.setText(title);
		} else {
			textView.setVisibility(View.GONE);
		}
		
		// Captured before itemCount grows, so it equals this item's position in items as long as
		// items changes only through addItem.
		final int index = itemCount;
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnActionItemClickListener listener = itemClickListener;
				if (listener != null) {
					// The listener must be an ActionItemClickListener, since the cast reaches its
					// activity; that activity's action menu is dismissed before any action runs.
					ActionItemClickListener clickListener = (ActionItemClickListener) listener;
					clickListener.activity.actionMenu.dismiss();
					// action id 2 deletes the selected item
					if (actionId == 2) {
						BaseTemplateDetailActivity activity = clickListener.activity;
						// The analytics event is sent only for stickers, before photoView removes
						// the main image entity.
						if (activity.mainImageEntity.isSticker()) {
							UMPostUtils.INSTANCE.onEvent(activity.getApplicationContext(), "pintu_sticker_delete");
						}
						activity.photoView.delete(activity.mainImageEntity);
					}
				}
				
				// Items marked keepOpen leave the popup showing; others mark the dismissal as
				// requested and close the popup.
				if (!getItem(index).keepOpen) {
					dismissRequested = true;
					dismiss();
				}
			}
		});

		container.setFocusable(true);
		container.setClickable(true);
		
		// Horizontal menus get a separator before every item except the first, which advances
		// insertIndex by one extra step.
		if ((orientation == LinearLayout.HORIZONTAL) && (itemCount != 0)) {
		    View separator = inflater.inflate(R.layout.horiz_separator, null);

		    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		    separator.setPadding(5, 0, 5, 0);
		    separator.setLayoutParams(params);

		    trackContainer.addView(separator, insertIndex);
		    insertIndex++;	
		}
		
		trackContainer.addView(container, insertIndex);
		itemCount++;
		
		insertIndex++;
	}
	
	/**
	 * Get action item at an index
	 *
	 * @param index
	 *            Index of item (position from callback)
	 *
	 * @return Action Item at the position
	 */
	public ActionItem getItem(int index) {
		return items.get(index);
	}
	
    public void showAtAnchor(View anchor, int xOffset, int yOffset, int width, int height) {
		int[] location = new int[2];
	    anchor.getLocationOnScreen(location);
	    
		xOffset += location[0];
	    yOffset += location[1];
		
		// Without a usable width, the size of the select drawable's bitmap is used instead. Height
		// is replaced only if it is also below 1, and the bitmap is recycled once measured.
		if (width < 1) {
			Bitmap bitmap = BitmapFactory.decodeResource(anchor.getResources(), R.drawable.select);
			if (width < 1) width = bitmap.getWidth();
			if (height < 1) height = bitmap.getHeight();
			bitmap.recycle();
		}
		
		// Shifts the point back by half the size along the menu's axis, so the anchor rect is
		// centred on it.
		if (orientation == LinearLayout.HORIZONTAL)
			xOffset -= width/2;
		else
			yOffset -= height/2;
		
		// Configures the window through BasePopup before measuring; nothing is displayed yet.
		show();
		
		dismissRequested = false;

		int[] anchorLocation = new int[2];
		anchorLocation[0] = xOffset;
		anchorLocation[1] = yOffset;
		
		Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1],
				anchorLocation[0] + width, anchorLocation[1] + height);
		rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int rootHeight = rootView.getMeasuredHeight();
		
		if (popupWidth == 0)
			popupWidth = rootView.getMeasuredWidth();

		// Display
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Automatically determine whether to pop up or down
		int xPos;
		// If the popup would overflow the right edge, its right edge is aligned with the anchor's,
		// clamped at 0: screen 1080, left 900, width 100 and popup 300 give max(700, 0) = 700.
		// Otherwise a wider anchor centres the popup on it, and a narrower one aligns their left
		// edges.
		if ((anchorRect.left + popupWidth) > screenWidth) {
			xPos = Math.max(anchorRect.left - (popupWidth - width), 0);
		} else {
			if (width > popupWidth)
				xPos = anchorRect.centerX() - (popupWidth / 2);
			else
				xPos = anchorRect.left;
		}
		
		int yPos = yOffset;
		// The popup opens above when there is more space above the anchor than below it.
		boolean onTop = (anchorRect.top > (screenHeight - anchorRect.bottom));
		
		if (onTop) {
			// If the popup is too tall for the space above, it is placed at y 15 and its scroller
			// is shrunk to the anchor top minus its height. Otherwise its bottom meets the anchor
			// top: top 1200 and height 400 give y 800.
			if (rootHeight > anchorRect.top) {
				yPos = 15;
		        scroller.getLayoutParams().height = anchorRect.top - height;
		    } else {
			    yPos = anchorRect.top - rootHeight;
		    }
		} else {
			// Below the anchor, y stays at the anchor top, and the scroller is capped to the space
			// left under the anchor.
			if (rootHeight > (screenHeight - anchorRect.bottom))
				scroller.getLayoutParams().height = screenHeight - anchorRect.bottom;
		}

		// ANIM_AUTO compares the anchor's center with quarter widths. An anchor center of 600 on a
		// 1080 screen lies between 270 and 810, so the center style is used.
		int centerX = anchorRect.centerX();
		switch (animationStyle) {
		case ANIM_GROW_FROM_LEFT:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;
				
		case ANIM_GROW_FROM_RIGHT:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;
						
		case ANIM_REFLECT:
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
			break;
				
		case ANIM_AUTO:
			if (centerX <= (screenWidth / 4)) {
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			}
			else if (centerX > (screenWidth / 4) && centerX < (screenWidth / 4 * 3)) {
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			}
			else {
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
					
			break;
		}
			
		// With no gravity, xPos and yPos are used as absolute window coordinates.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
}
