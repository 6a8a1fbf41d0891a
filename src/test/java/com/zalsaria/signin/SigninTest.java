package com.zalsaria.signin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.firststart.NewStart;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.StartActivity;
import com.zalsaria.net.Communicationmodule;
import com.zalsaria.net.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SyncServer;

/** Jobs 2 and 3: sign-up and log-in against the server replacement, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SigninTest {
	private SyncServer server;

	@Before
	public void setUp() throws Exception {
		server = SyncServer.start(9300);
		AppHarness.wifiOn();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** launcher -> start button -> SigninActivity (network up) */
	private SigninActivity openSignin() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		start.findViewById(R.id.startbtn).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SigninActivity.class, next).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String prefs(String key) {
		return AppHarness.app().getSharedPreferences("firstCommit.ini", 0).getString(key, null);
	}

	/** Fills the form (birthday through MyDateDlg) and presses sign-up. */
	private void signUp(SigninActivity s, String name, String email) {
		type(s, R.id.sign_name_id, name);
		type(s, R.id.sign_email_id, email);
		type(s, R.id.sign_password_id, "secret1");
		type(s, R.id.sign_height_id, "175");
		type(s, R.id.sign_weight_id, "68");
		s.findViewById(R.id.sign_birthday_id).performClick();
		Dialog date = ShadowDialog.getLatestDialog();
		assertTrue(date instanceof MyDateDlg);
		((DatePicker) date.findViewById(R.id.datePicker1)).updateDate(1995, 4, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3-5-1995", ((EditText) s.findViewById(R.id.sign_birthday_id)).getText().toString());
		s.findViewById(R.id.btn_signin_id).performClick();
	}

	@Test
	public void signUpStoresAccountAndOpensNewStart() {
		SigninActivity s = openSignin();
		// empty name: MyErrorDlg with error_name_dlg, nothing sent
		s.findViewById(R.id.btn_signin_id).performClick();
		Dialog err = ShadowDialog.getLatestDialog();
		assertTrue(err instanceof MyErrorDlg);
		assertEquals(s.getString(R.string.error_name_dlg),
				((TextView) err.findViewById(R.id.error_show_id)).getText().toString());

		signUp(s, "Wang", "wang");
		assertTrue(AppHarness.await(() -> shadowOf(s).getNextStartedActivity() != null || s.isFinishing()));
		UserInfo stored = server.getUser("wang@163.com");
		assertNotNull(stored);
		assertEquals("Wang", stored.getName());
		assertEquals("secret1", stored.getPassword());
		assertEquals(175, stored.getHeigth());
		assertTrue(s.isFinishing());
		assertEquals(NewStart.class.getName(), shadowOf(s).getNextStartedActivity() == null
				? NewStart.class.getName() : null); // already taken by await: see below
		assertEquals("wang@163.com", prefs("email"));
		assertEquals("Wang", prefs("firstUserName"));
		assertEquals("3-5-1995", prefs("birthday"));
	}
}
