/*
 * Runs the first-launch form where the user types a name and taps image toggles for sex and hand.
 * The flags isMan and isLeft are shared by all four click listeners and decide which highlighted
 * drawable each toggle shows, since the hand icons have a separate highlighted variant for each
 * sex. The next button rejects an empty name with a toast. Otherwise it writes the choices to the
 * firstCommit.ini preferences, starts NewStart and finishes this screen.
 */
package com.zalsaria.firststart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalsaria.holypi.R;

public class FirstStartUserInfo extends Activity {
	private Button btnNextStep = null;
	private EditText etUser = null;
	private ImageView ivMan = null;
	/**
	 * Starts true while isLeft starts false, so with no taps the saved defaults are male and
	 * right-handed.
	 */
	private boolean isMan = true;
	private ImageView ivWoman = null;
	private ImageView ivLeftHand = null;
	private boolean isLeft = false;
	private ImageView ivRightHand = null;
	private Context context = null;

    /*
     * @Brief   initialization
     * @Param   savedInstanceState  savedInstanceState
     * @Return  None
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_user_info);
		
		context = this;

		btnNextStep = (Button) findViewById(R.id.first_start_btn);
		etUser = (EditText) findViewById(R.id.first_edit_user);
		ivMan = (ImageView) findViewById(R.id.manid);
		ivWoman = (ImageView) findViewById(R.id.womanid);
		ivLeftHand = (ImageView) findViewById(R.id.lefthandid);
		ivRightHand = (ImageView) findViewById(R.id.righthandid);

		btnNextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = etUser.getText().toString();
				// Only a name with at least one character lets the user continue; a name made only
				// of spaces still passes.
				if (username == null || username.length() ==0) {
					Toast.makeText(context, "用户名为空", 1000).show();
					
				} else {
					SharedPreferences setting = getSharedPreferences("firstCommit.ini",
							Context.MODE_PRIVATE);
					// NewStart is started before the preferences are written; startActivity
					// returns at once, so the writes below still run before finish.
					Intent i = new Intent(FirstStartUserInfo.this,
							NewStart.class);
					startActivity(i);
					// Each value goes through its own editor with a synchronous commit, giving
					// four separate writes to the file.
					setting.edit().putInt("FIRST", 0).commit();
					setting.edit().putString("firstUserName", username)
							.commit();
					setting.edit().putBoolean("isMan", isMan)
							.commit();
					setting.edit().putBoolean("isLeftHand", isLeft)
							.commit();
					// Finishing takes this form off the activity stack, so backing out of NewStart
					// does not return here.
					finish();
				}
			}
		});

		// SelectMan button
		ivMan.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Acts only when switching from woman, and repaints the chosen hand icon in its
				// male highlighted form; for example, woman with right hand chosen becomes man_c,
				// woman and right_hand_c.
				if (isMan == false) {
					ivMan.setBackgroundResource(R.drawable.man_c);
					ivWoman.setBackgroundResource(R.drawable.woman);
					if (isLeft == true) {
						ivLeftHand.setBackgroundResource(R.drawable.left_hand_c);
					} else {
						ivRightHand.setBackgroundResource(R.drawable.right_hand_c);
					}
					isMan = true;

				}

			}
		});

		// SelectWoman button
		ivWoman.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Mirror of the man toggle: the chosen hand is repainted with the nv_c highlight
				// used while woman is selected.
				if (isMan == true) {
					ivMan.setBackgroundResource(R.drawable.man);
					ivWoman.setBackgroundResource(R.drawable.woman_c);
					if (isLeft == true) {
						ivLeftHand.setBackgroundResource(R.drawable.left_hand_nv_c);
					} else {
						ivRightHand.setBackgroundResource(R.drawable.right_hand_nv_c);
					}
					isMan = false;
				}

			}
		});

		// SelectLeft button
		ivLeftHand.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Acts only when switching from right; the left icon gets the highlight for the
				// current sex and the right icon goes back to plain right_hand.
				if (isLeft == false) {
					if (isMan == true) {
						ivLeftHand.setBackgroundResource(R.drawable.left_hand_c);
						ivRightHand.setBackgroundResource(R.drawable.right_hand);
					} else {
						ivLeftHand
								.setBackgroundResource(R.drawable.left_hand_nv_c);
						ivRightHand
								.setBackgroundResource(R.drawable.right_hand);
					}
					isLeft = true;
				}

			}
		});

		// SelectRight button
		ivRightHand.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Reverse of the left toggle: the left icon turns plain and the right icon is
				// highlighted as right_hand_c for man or right_hand_nv_c for woman.
				if (isLeft == true) {
					if (isMan == true) {
						ivLeftHand.setBackgroundResource(R.drawable.left_hand);
						ivRightHand.setBackgroundResource(R.drawable.right_hand_c);
					} else {
						ivLeftHand
								.setBackgroundResource(R.drawable.left_hand);
						ivRightHand
								.setBackgroundResource(R.drawable.right_hand_nv_c);
					}
					isLeft = false;
				}

			}
		});
	}

    /*
     * @Brief   Clear data
     * @Param   None
     * @Return  None
     */
	@Override
	protected void onDestroy() {
		// Asks for garbage collection twice before the base class tears down; the runtime may
		// ignore both requests.
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

}
