/*
 * A ViewPager whose swiping is off by default: both touch handlers decline every event until
 * setScrollable(true) is called, leaving page changes to code.
 */
package com.meldarex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PublicViewPager extends ViewPager {

  private boolean isScrollable = false;

  public PublicViewPager(Context context, AttributeSet attr) {
    super(context, attr);
  }

  @Override
  public boolean onTouchEvent(MotionEvent arg0) {
    if (isScrollable) {
      return super.onTouchEvent(arg0);
    } else {
      return false;
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent arg0) {
    if (isScrollable) {
      return super.onInterceptTouchEvent(arg0);
    } else {
      // Returning false here and in onTouchEvent lets touches pass on to child and parent views.
      return false;
    }
  }

  public void setScrollable(boolean isScrollable) {
    this.isScrollable = isScrollable;
  }
}
