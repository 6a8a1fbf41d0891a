/*
 * Keeps the screen size in pixels and converts dp to pixels.
 */
package com.zalsaria.holypi;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸和单位换算
 */
public class Common {
	//屏幕宽高(像素), init之后有效
	public static int width = 0;
	public static int height = 0;

	/**
	 * Fills width and height from the activity's default display; both stay 0 until this runs.
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
	}

	//SlidingMenu在init之前就要用到, 所以直接从context读取
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	//dp转像素
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
		// px, where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
