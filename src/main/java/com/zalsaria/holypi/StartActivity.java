/*
 * Picks the first screen. When the "FIRST" int in the firstCommit.ini preferences is 1, it opens
 * MainActivity and finishes at once. Otherwise it shows a start button. The button opens
 * SigninActivity when MoreMain.isNetworkConnected reports a connection, and FirstStartUserInfo
 * when it does not.
 */
package com.zalsaria.holypi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zalsaria.firststart.FirstStartUserInfo;
import com.zalsaria.moreactivity.MoreMain;
import com.zalsaria.signin.SigninActivity;

/**
 * 程序入口: 首次设置完成后(FIRST为1, 由MainActivity写入)直接进主界面,
 * 否则点开始: 有网络去注册/登录, 没网络去离线设置
 */
public class StartActivity extends Activity {
	private Context context = null;
	private Button btnStart = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;

		SharedPreferences setting = getSharedPreferences("firstCommit.ini", 0);
		// A missing key reads as -1, so a fresh install shows the start button.
		if (setting.getInt("FIRST", -1) == 1) {
			startActivity(new Intent(context, MainActivity.class));
			finish();
			// The return skips setContentView, since this activity is already finishing.
			return;
		}

		setContentView(R.layout.startactivity);
		btnStart = (Button) findViewById(R.id.startbtn);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (MoreMain.isNetworkConnected(context)) {
					intent.setClass(context, SigninActivity.class);
				} else {
					intent.setClass(context, FirstStartUserInfo.class);
				}
				startActivity(intent);
				// Finishing takes this screen off the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		});
	}
}
