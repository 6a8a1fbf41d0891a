/*
 * ViewPager whose every touch event first asks its parent not to intercept, so horizontal swipes
 * turn these pages instead of being taken by an outer view.
 */
package com.zalsaria.uipage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 单打页里的ViewPager(曲线页, 评分页), 用户左右滑动切换.
 * 触摸时不让外层(滑动菜单)拦截, 滑动只翻这一层
 */
public class MyViewPager2 extends ViewPager {

	public MyViewPager2(Context context) {
		super(context);
	}

	public MyViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Repeated on every event, because a parent resets this flag when a new gesture starts.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
