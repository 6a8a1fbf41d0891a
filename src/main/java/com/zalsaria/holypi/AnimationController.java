/*
 * Fades a view in or out with an AlphaAnimation that runs for a given duration after a given start
 * delay, both in milliseconds.
 */
package com.zalsaria.holypi;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 页面淡入淡出
 */
public class AnimationController {

	//淡入: 先显示, delay毫秒后开始, 用时duration毫秒
	public void fadeIn(View view, long duration, long delay) {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(duration);
		anim.setStartOffset(delay);
		// The view is made visible first, so a view that was GONE or INVISIBLE can be seen fading
		// in.
		view.setVisibility(View.VISIBLE);
		view.startAnimation(anim);
	}

	//淡出: 结束后保持透明, 直到下一次淡入
	public void fadeOut(View view, long duration, long delay) {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(duration);
		anim.setStartOffset(delay);
		// Without fill-after, the view would jump back to full opacity when the animation ends;
		// its visibility is not changed.
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}
}
