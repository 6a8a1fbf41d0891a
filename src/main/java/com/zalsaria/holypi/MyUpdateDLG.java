/*
 * Dialog that shows MainActivity.CurrentVersion and closes when its text is tapped.
 */
package com.zalsaria.holypi;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 新版本安装后第一次启动时的提示, 点一下关闭
 */
public class MyUpdateDLG extends Dialog {

	public MyUpdateDLG(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		TextView tvMain = (TextView) findViewById(R.id.dialog_main_id);
		tvMain.setText("已更新到版本 v" + MainActivity.CurrentVersion + "\n\n点击关闭");
		// Only the text view listens for taps, so the tap must land on the text to close the
		// dialog.
		tvMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyUpdateDLG.this.dismiss();
			}
		});
	}
}
