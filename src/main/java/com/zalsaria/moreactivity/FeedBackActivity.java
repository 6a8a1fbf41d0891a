/*
 * Takes feedback text and passes it to a mail app through an ACTION_SEND chooser with a fixed
 * subject. Empty text shows a toast and keeps the screen open. Sending or pressing back finishes
 * it.
 */
package com.zalsaria.moreactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalsaria.holypi.R;

/**
 * 意见反馈: 把输入的内容交给邮件程序发送
 */
public class FeedBackActivity extends Activity {
	private Context context = null;
	private EditText etFeedback = null;
	private Button btnSend = null;
	private Button btnBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		context = this;

		etFeedback = (EditText) findViewById(R.id.userfeedback);
		btnSend = (Button) findViewById(R.id.send);
		btnBack = (Button) findViewById(R.id.retbtn);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etFeedback.getText().toString();
				if (text.length() == 0) {
					Toast.makeText(context, "请输入反馈内容", 1000).show();
				} else {
					Intent intent = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to apps that take e-mail
					// messages.
					intent.setType("message/rfc822");
					intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
					intent.putExtra(Intent.EXTRA_TEXT, text);
					// With a chooser, the user picks a mail app each time, even when a default one
					// is set.
					startActivity(Intent.createChooser(intent, "选择邮件程序"));
					finish();
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
