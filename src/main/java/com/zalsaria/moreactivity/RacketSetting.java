/*
 * Activity with no code of its own; it only holds a static Handler, which is null until assigned.
 */
package com.zalsaria.moreactivity;

import android.app.Activity;
import android.os.Handler;

/**
 * 球拍设置: 未加入MoreMain的列表, 只留CommunicationClass读回参数时投递的Handler
 */
public class RacketSetting extends Activity {
	public static Handler mHandler = null;
}
