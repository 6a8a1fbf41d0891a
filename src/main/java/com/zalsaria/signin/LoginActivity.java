/*
 * Signs an existing user in. The button handler checks connectivity and validates the form, then
 * hands a UserInfo to Communicationmodule, whose reply comes back as a message on mHandler. A
 * success message carries a UserInfo that is written field by field into the firstCommit.ini
 * preferences. NewStart then opens, and both this screen and the sign-up screen close. Failure and
 * timeout only dismiss the progress dialog and show a toast.
 */
package com.zalsaria.signin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalsaria.firststart.NewStart;
import com.zalsaria.holypi.R;
import com.zalsaria.net.Communicationmodule;
import com.zalsaria.net.UserInfo;

public class LoginActivity extends Activity {
	
	/**
	 * Result codes posted to mHandler; they use the same values, 2 to 4, as the MSG_SIGN_* codes
	 * in SigninActivity.
	 */
	public static final int MSG_LOGIN_SUCCESS = 0x02;
	public static final int MSG_LOGIN_FAILED  = 0x03;
	public static final int MSG_LOGIN_TIMEOUT = 0x04;
	
	private Context context = null;
	
	private ProgressDialog mProgress;
	
	private EditText etEmail   = null;
	private EditText etPassword = null;
	
	private Spinner spinEmailAddress = null;
	
	private Button btnLogin = null;
	
	private Communicationmodule commun = null;
	
	private UserInfo userinfo = null;
	
	/**
	 * Built while the activity is constructed, so it already exists when init passes it to
	 * Communicationmodule. It is bound to the thread that created it, which lets it touch dialogs
	 * and views.
	 */
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
		
			switch(msg.what) {
			case LoginActivity.MSG_LOGIN_SUCCESS:	
				mProgress.dismiss();
				Intent intent = new Intent(LoginActivity.this, NewStart.class);
				LoginActivity.this.startActivity(intent);
				// The reply object replaces the UserInfo built by saveEnter, so the stored values
				// come from the message rather than from the form.
				userinfo = (UserInfo)msg.obj;
				// Mode 0 is MODE_PRIVATE. Each put opens its own editor and commits it at once, so
				// every key is written synchronously and separately.
				SharedPreferences setting = getSharedPreferences("firstCommit.ini", 0);
				setting.edit().putInt("FIRST", 0).commit();
				setting.edit().putString("firstUserName", userinfo.getName()).commit();
				// Sex and hand are stored as booleans, where code 1 means male and left-handed,
				// matching how SigninActivity encodes them.
				setting.edit().putBoolean("isMan", userinfo.getSex() == 1).commit();
				setting.edit().putBoolean("isLeftHand", userinfo.getHand()==1).commit();
				setting.edit().putString("password", userinfo.getPassword()).commit();
				setting.edit().putString("email", userinfo.getId()).commit();
				Log.w("login   email", userinfo.getId());
				setting.edit().putString("birthday", userinfo.getBirthday()).commit();
				setting.edit().putInt("height", userinfo.getHeigth()).commit();
				setting.edit().putInt("weight", userinfo.getWeigth()).commit();
				setting.edit().putString("phone", userinfo.getPhone()).commit();
				LoginActivity.this.finish();
				// Closes the sign-up screen through the static reference it sets in its onCreate,
				// so going back returns to neither form.
				SigninActivity._this.finish();
				Toast.makeText(LoginActivity.this.context, "congratulation", 1500).show();
				break;
			case LoginActivity.MSG_LOGIN_FAILED:
				mProgress.dismiss();
				Toast.makeText(LoginActivity.this.context, "I am sorry!,your email or password enter error!", 1500).show();
				break;
			case LoginActivity.MSG_LOGIN_TIMEOUT:
				mProgress.dismiss();
				Toast.makeText(LoginActivity.this.context, "I am sorry!,timeout!!" , 1500).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		
		init();
		event();
	}
	
	private void init() {
		userinfo = new UserInfo();
		// Server address and port come from string resources, and the port text is converted with
		// Integer.valueOf.
		commun = new Communicationmodule(context.getString(R.string.ip_Address), Integer.valueOf(context.getString(R.string.port)), context, mHandler);
		
		mProgress = new ProgressDialog(this);
		mProgress.setProgress(0);
		
		etEmail    = (EditText)findViewById(R.id.login_email_id);
		spinEmailAddress = (Spinner)findViewById(R.id.login_email_add_id);
		etPassword = (EditText)findViewById(R.id.login_password_id);
		btnLogin   = (Button)findViewById(R.id.btn_login_id);
	}
	
	private void event() {
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters: connectivity first, then form validation, and only then the
				// progress dialog, so a rejected form never shows the dialog.
				if(!Communicationmodule.isNetworkConnected(context)) {
					Toast.makeText(context, context.getString(R.string.netstat), 1000).show();
				} else if(saveEnter()) {
					mProgress.setMessage(context.getString(R.string.Lognin));
					mProgress.show();
					// A false return means the request was not sent, so the dialog is closed here;
					// otherwise mHandler closes it when a result arrives.
					if(!commun.SendLogin(userinfo)) {
						Toast.makeText(context, context.getString(R.string.netstat), 1500).show();
						mProgress.dismiss();
					}
				}
			}
		});
	}
	
	
	private boolean saveEnter() {
		boolean ret = false;
		
		String email   = etEmail.getEditableText().toString();
		String password = etPassword.getEditableText().toString();	
		String emailAddress = spinEmailAddress.getSelectedItem().toString();
		
		// The loop runs once and serves only as a block to break out of. The first failed check
		// shows its error dialog and leaves ret false.
		while(true) {
			// The field holds only the part before the domain. It must be 1 to 15 characters, with
			// no space, asterisk, backslash, slash or @.
			if(email.length() <= 0 || 
					email.length() > 15 ||
					email.contains(" ") ||
					email.contains("*")||
					email.contains("\\")||
					email.contains("/") ||
					email.contains("@")) {
				Dialog errDlg = new MyErrorDlg(context, context.getString(R.string.error_email_dlg));
				errDlg.setTitle(R.string.error_title_dlg);
				errDlg.show();
				break;
			}
			
			// Password length must be 6 to 20 characters inclusive.
			if( password.length() < 6 || password.length() > 20) {
				Dialog errDlg = new MyErrorDlg(context, context.getString(R.string.error_password_dlg));
				errDlg.setTitle(R.string.error_title_dlg);
				errDlg.show();
				break;
			}
			
			// The id is the typed text joined directly to the selected spinner item, so "abc" with
			// item "xyz" gives "abcxyz".
			userinfo.setId(email + emailAddress);
			userinfo.setPassword(password);
			
			ret = true;
			break;
		}
		
		return ret;
	}
}
