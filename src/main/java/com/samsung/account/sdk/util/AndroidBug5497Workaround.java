package com.samsung.account.sdk.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.samsung.account.sdk.R;
import com.samsung.account.sdk.SamsungLoginActivity;

/**
 * 
 * The following class fixes the bug associated with the Keyboard view. 
 * This bug pertains to non-resizing of the windows when the keyboard is shown.
 */


public class AndroidBug5497Workaround {

	/**
	 * The activity must already contain every id listed here, or findViewById returns null and the
	 * constructor throws.
	 */
	private static final int[] VIEW_IDS = {R.id.rootView};

	// To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

	public static void assistActivity(SamsungLoginActivity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(SamsungLoginActivity lgActivity) {

		for (int id : VIEW_IDS) {
			final ResizeChild child = new ResizeChild();
			child.mView =  lgActivity.findViewById(id);
			child.mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					possiblyResizeChildOfContent(child);
				}
			});
			child.mLayoutParams = child.mView.getLayoutParams();
			// Captured once, and restored whenever the keyboard is judged hidden.
			child.mOrigHeight = child.mLayoutParams.height;
		}
	}

	private void possiblyResizeChildOfContent(ResizeChild c) {
		int usableHeightNow = computeUsableHeight(c.mView);
		// Work happens only when the visible height changes, so repeated layout passes from the
		// requestLayout below do not repeat it. The previous height starts at 0, so the first
		// layout always runs.
		if (usableHeightNow != c.mUsableHeightPrevious) {
			int usableHeightSansKeyboard = c.mView.getRootView().getHeight();
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;

			// A drop of more than a quarter of the root height counts as the keyboard showing.
			// With root 2000 and visible 1200, the difference of 800 exceeds 500, so the height
			// becomes 1200.
			if (heightDifference > usableHeightSansKeyboard / 4) {
				// keyboard probably just became visible
				c.mLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				// keyboard probably just became hidden
				c.mLayoutParams.height = c.mOrigHeight;
			}
			c.mView.requestLayout();
			c.mUsableHeightPrevious = usableHeightNow;
		}
	}

	private int computeUsableHeight(View v) {
		Rect r = new Rect();
		v.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

	private static class ResizeChild {
		View mView;
		ViewGroup.LayoutParams mLayoutParams;
		int mOrigHeight;
		int mUsableHeightPrevious;
	}
}
