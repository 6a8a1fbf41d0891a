/*
 * Registers a new user. The form is validated into a UserInfo and sent through
 * Communicationmodule, and the result returns as a message on mHandler. The same handler also
 * receives birthdays picked in MyDateDlg and writes them into the birthday field. On success the
 * form's UserInfo is saved to the firstCommit.ini preferences, NewStart opens and this screen
 * closes; failure and timeout show a toast. A login button opens LoginActivity, which can finish
 * this screen through the static _this reference.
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

public class SigninActivity extends Activity {
	/**
	 * Message codes for mHandler: 1 comes from MyDateDlg, and 2 to 4 come from the network module.
	 */
	public static final int MSG_SIGN_UPDATEBIRTHDAY = 0x01;
	public static final int MSG_SIGN_SUCCESS = 0x02;
	public static final int MSG_SIGN_FAILED  = 0x03;
	public static final int MSG_SIGN_TIMEOUT = 0x04;
	
	private Context context = null;
	
	private Communicationmodule commun = null;
	
	private ProgressDialog mProgress;
	
	private EditText etUserName = null;
	private EditText etEmail    = null;
	private EditText etPassword = null;
	private EditText etBirthday = null;
	
	private Spinner spinEmailAddress = null;
	private Spinner spinGender = null;
	private Spinner spinHand   = null;
	
	private EditText etHeight = null;
	private EditText etWeight = null;
	
	private Button btnSignin = null;
	private Button btnLogin  = null;
	
	private UserInfo userinfo = null;
	
	/**
	 * Set in onCreate so that LoginActivity can finish this screen after a successful login.
	 */
	public static SigninActivity _this;
	
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SigninActivity.MSG_SIGN_UPDATEBIRTHDAY:
				// The date text from MyDateDlg is shown as it arrives, in day-month-year form.
				etBirthday.setText((String)msg.obj);
				break;
			case SigninActivity.MSG_SIGN_SUCCESS:
				mProgress.dismiss();
				// Unlike login, the saved values come from the UserInfo filled by saveEnter, not
				// from the message.
				SharedPreferences setting = getSharedPreferences("firstCommit.ini",0);
				Intent intent = new Intent(SigninActivity.this, NewStart.class);
				SigninActivity.this.startActivity(intent);
				setting.edit().putInt("FIRST", 0).commit();
				setting.edit().putString("firstUserName", userinfo.getName()).commit();
				setting.edit().putBoolean("isMan", userinfo.getSex() == 1).commit();
				setting.edit().putBoolean("isLeftHand", userinfo.getHand()==1).commit();
				setting.edit().putString("password", userinfo.getPassword()).commit();
				setting.edit().putString("email", userinfo.getId()).commit();
				setting.edit().putString("birthday", userinfo.getBirthday()).commit();
				setting.edit().putInt("height", userinfo.getHeigth()).commit();
				setting.edit().putInt("weight", userinfo.getWeigth()).commit();
				setting.edit().putString("phone", userinfo.getPhone()).commit();
				SigninActivity.this.finish();
				Toast.makeText(context, "congratulation", 1500).show();
				break;
			case SigninActivity.MSG_SIGN_FAILED:
				mProgress.dismiss();
				Toast.makeText(context, "I am sorry!,your email repetition!!", 1500).show();
				break;
			case SigninActivity.MSG_SIGN_TIMEOUT:
				mProgress.dismiss();
				Toast.makeText(context, "I am sorry!,timeout!!" , 1500).show();
				break;
			}
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		
		context = this;
		// Assigned before init and event, so the reference exists before the login screen can be
		// opened.
		_this = this;
		
		init();
		event();
	}
	
	private void init() {
		
		// mHandler is already initialised as a field, so network results are delivered to this
		// activity's handler.
		commun = new Communicationmodule(context.getString(R.string.ip_Address), Integer.valueOf(context.getString(R.string.port)), context, mHandler);
		userinfo = new UserInfo();
		
		mProgress = new ProgressDialog(this);
		mProgress.setProgress(0);
		etUserName = (EditText)findViewById(R.id.sign_name_id);
		etEmail    = (EditText)findViewById(R.id.sign_email_id);
		etPassword = (EditText)findViewById(R.id.sign_password_id);
		etHeight   = (EditText)findViewById(R.id.sign_height_id);
		etWeight   = (EditText)findViewById(R.id.sign_weight_id);
		etBirthday = (EditText)findViewById(R.id.sign_birthday_id);
		
		spinEmailAddress = (Spinner)findViewById(R.id.sign_email_add_id);
		spinGender = (Spinner)findViewById(R.id.sign_gender_id);
		spinHand   = (Spinner)findViewById(R.id.sign_hand_id);
		
		btnSignin = (Button)findViewById(R.id.btn_signin_id);
		btnLogin  = (Button)findViewById(R.id.sign_login_id);
	}
	
	private void event() {
		btnSignin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A net status of 0 is treated as no connection.
				if(Communicationmodule.getNetStat(context) == 0) {
					Toast.makeText(context, context.getString(R.string.netstat), 1000).show();
				} else if(saveEnter()) {
					mProgress.setMessage(context.getString(R.string.signin));
					mProgress.show();
					// When sending fails the dialog is closed here; otherwise mHandler closes it
					// when the reply arrives.
					if(!commun.SendSignin(userinfo)) {
						Toast.makeText(context, context.getString(R.string.netstat), 1500).show();
						mProgress.dismiss();
					}
				}
			}
		});
	
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This screen stays open underneath; LoginActivity closes it after a successful
				// login.
				Intent intent = new Intent(context, LoginActivity.class);
				SigninActivity.this.startActivity(intent);				
			}
		});
		
		etBirthday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current text seeds the picker, so an already chosen birthday reopens on that
				// date.
				String strDate = etBirthday.getText().toString();
				Dialog dateDlg = new MyDateDlg(context, mHandler, strDate);
				dateDlg.setTitle(R.string.date_title_dlg);
				dateDlg.show();
				
			}
		});
	}
	
	private boolean saveEnter() {
		boolean ret = false;
		
		String name    = etUserName.getEditableText().toString();
		String email   = etEmail.getEditableText().toString();
		String password = etPassword.getEditableText().toString();
		String height = etHeight.getEditableText().toString();
		String weight = etWeight.getEditableText().toString();
		String birthday = etBirthday.getEditableText().toString();
		
		String emailAddress = spinEmailAddress.getSelectedItem().toString();
		String gender = spinGender.getSelectedItem().toString();
		String hand   = spinHand.getSelectedItem().toString();
		
		// Single-pass loop: each failing check shows its own error dialog and breaks, so only the
		// first problem is reported.
		while(true) {
			// Name must be 1 to 17 characters long.
			if(name.length() <= 0 || name.length() >= 18) {
				Dialog errDlg = new MyErrorDlg(context, context.getString(R.string.error_name_dlg));
				errDlg.setTitle(R.string.error_title_dlg);
				errDlg.show();
				break;
			}
			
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
			
			if( password.length() < 6 || password.length() > 20) {
				Dialog errDlg = new MyErrorDlg(context, context.getString(R.string.error_password_dlg));
				errDlg.setTitle(R.string.error_title_dlg);
				errDlg.show();
				break;
			}
			
			// Only presence is checked; the text is whatever MyDateDlg wrote or the user typed.
			if(birthday.length() <= 0) {
				Dialog errDlg = new MyErrorDlg(context, context.getString(R.string.error_birthday_dlg));
				errDlg.setTitle(R.string.error_title_dlg);
				errDlg.show();
				break;
			}
			
			// The length tests come first, and || stops at the first true test, so an empty field
			// is rejected before parseInt runs. "175" passes, while "99" and "261" fail the range
			// of 100 to 260.
			if(height.length() <= 0 || height.length() > 3 || Integer.parseInt(height)<100 ||Integer.parseInt(height)>260) {
				Dialog errDlg = new MyErrorDlg(context, context.getString(R.string.error_height_dlg));
				errDlg.setTitle(R.string.error_title_dlg);
				errDlg.show();
				break;
			}
			
			// Weight follows the same pattern, with a range of 25 to 260.
			if(weight.length() <= 0 || weight.length() > 3  ||Integer.parseInt(weight)<25 ||Integer.parseInt(weight)>260) {
				Dialog errDlg = new MyErrorDlg(context, context.getString(R.string.error_weight_dlg));
				errDlg.setTitle(R.string.error_title_dlg);
				errDlg.show();
				break;
			}
			
			// Each selected spinner item must be a non-empty string.
			if(emailAddress.length() == 0 || gender.length() == 0 || hand.length() == 0) {
				Dialog errDlg = new MyErrorDlg(context, context.getString(R.string.error_x_dlg));
				errDlg.setTitle(R.string.error_title_dlg);
				errDlg.show();
				break;
			}
			
			userinfo.setName(name);
			userinfo.setId(email + emailAddress);
			userinfo.setPassword(password);
			userinfo.setBirthday(birthday);
			userinfo.setHeigth(Integer.parseInt(height));
			userinfo.setWeigth(Integer.parseInt(weight));
			// The form has no phone field, so a fixed string of eleven zeros is stored instead.
			userinfo.setPhone("00000000000");
			
			// Any gender other than "Male" (case ignored) becomes 2, and likewise any hand other
			// than "Left". Code 1 is what the success handler stores as isMan and isLeftHand.
			if(gender.equalsIgnoreCase("Male")) {
				userinfo.setSex(1);
			} else {
				userinfo.setSex(2);
			}
			
			if(hand.equalsIgnoreCase("Left")) {
				userinfo.setHand(1);
			} else {
				userinfo.setHand(2);
			}
			
			ret = true;
			break;
		}
		
		return ret;
	}
}
