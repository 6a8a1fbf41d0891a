/*
 * A Scroller that ignores the requested duration and always scrolls for mDuration, 1000 ms.
 */
package com.zalsaria.holypi;

import android.content.Context;
import android.widget.Scroller;

/**
 * 固定时长的Scroller, 让ViewPager翻页变慢
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 1000;	//翻页用时(ms)

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Without this override, the four-argument form would use Scroller's own default duration.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
