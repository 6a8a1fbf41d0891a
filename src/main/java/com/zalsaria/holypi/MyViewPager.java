/*
 * ViewPager that never handles touches: both touch callbacks return false, so a swipe does not
 * turn the page and events go on to the child views; pages change only through code.
 */
package com.zalsaria.holypi;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主界面的两页ViewPager: 只能通过标签切换, 手指滑动不翻页,
 * 触摸事件全部留给页面里的控件
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
