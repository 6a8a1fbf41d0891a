/*
 * Shows the about layout with no title bar; the back button only finishes the activity.
 */
package com.zalsaria.moreactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zalsaria.holypi.R;

/**
 * 关于我们: 介绍和公司名都在布局里
 */
public class AboutHolipiActivity extends Activity {
	private Button btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutholipi);

		btnBack = (Button) findViewById(R.id.retbtn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
