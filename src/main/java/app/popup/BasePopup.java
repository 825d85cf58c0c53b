/*
 * Wraps a PopupWindow with the setup shared by menu popups. The constructor creates the window
 * with a touch interceptor that closes it on outside touches, and fetches the WindowManager that
 * subclasses use for screen metrics. setContentView must come before show, which throws otherwise.
 * show runs the prepare hook, then sets the background, wrap-content size and touch flags without
 * displaying the window; subclasses display it themselves.
 */
package app.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
	/**
	 * Window manager
	 */
    public WindowManager windowManager;

    public Drawable background = null;
    /**
     * Hook called before the popup is shown
     */

    public void prepare() {}
    /**
     * Root popup content view
     */
	public View contentView;

    /**
     * The popup window
     */
	public PopupWindow popupWindow;
	
	public BasePopup(Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setTouchInterceptor(new PopupTouchInterceptor());
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

	/**
	 * inner class, validate touch event outside the popup 
	 */
	private class PopupTouchInterceptor implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// show enables outside touches, which arrive here as ACTION_OUTSIDE; consuming them
			// closes the popup.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				popupWindow.dismiss();
				return true;
			}
			return false;
		}
	}

	/**
	 * Set content view.
	 * 
	 * @param root Root view
	 */
	public void setContentView(View root) {
        contentView = root;
        popupWindow.setContentView(root);
    }
	
	/**
	 * Show popup window
	 */
	public void show() {
		if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        prepare();

        // When no background is supplied, an empty BitmapDrawable is set, so the window always has
        // one.
        if (background == null) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
        	popupWindow.setBackgroundDrawable(background);
        }
        
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener dismissListener) {
		popupWindow.setOnDismissListener(dismissListener);
	}
	
	/**
	 * Dismiss the popup window
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}
}
