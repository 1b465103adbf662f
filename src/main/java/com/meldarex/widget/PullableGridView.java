/*
 * A GridView that a PullToRefreshLayout can pull: down when it is empty or shows its top edge,
 * up when it is empty or shows its bottom edge.
 */
package com.meldarex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.meldarex.interfaces.Pullable;

public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		if (getLastVisiblePosition() != getCount() - 1 || getChildCount() == 0) {
			return false;
		}
		return getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
	}
}
