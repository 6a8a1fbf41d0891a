/*
 * Reports whether external storage is mounted for reading and writing.
 */
package com.zalsaria.moreactivity;

import android.os.Environment;

public class Tools {
	//存储卡是否可用
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
