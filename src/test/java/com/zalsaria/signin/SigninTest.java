package com.zalsaria.signin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsaria.AppHarness;
import com.zalsaria.firststart.NewStart;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.StartActivity;
import com.zalsaria.net.MessageHead;
import com.zalsaria.net.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import stubs.SyncServer;

/** Sign-up and log-in against the server replacement, reached from the launcher. */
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
		if (server != null)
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

	/** An account on the server, signed up through the app's own client, as on another phone. */
	private static void register(String email, String password, String name) {
		UserInfo u = new UserInfo();
		u.setId(email);
		u.setPassword(password);
		u.setName(name);
		u.setBirthday("9-9-1990");
		u.setHeigth(181);
		u.setWeigth(70);
		u.setSex(2);
		u.setHand(1);
		u.setPhone("13800000000");
		AppHarness.register(u);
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
		assertTrue(AppHarness.await(s::isFinishing));
		assertEquals(NewStart.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		UserInfo stored = server.getUser("wang@163.com");
		assertEquals("Wang", stored.getName());
		assertEquals("secret1", stored.getPassword());
		assertEquals(175, stored.getHeigth());
		assertEquals("3-5-1995", stored.getBirthday());
		assertEquals("wang@163.com", prefs("email"));
		assertEquals("secret1", prefs("password"));
		assertEquals("Wang", prefs("firstUserName"));
		assertEquals("3-5-1995", prefs("birthday"));
		assertTrue(AppHarness.app().getSharedPreferences("firstCommit.ini", 0).getBoolean("isMan", false));
		assertEquals(0, AppHarness.app().getSharedPreferences("firstCommit.ini", 0).getInt("FIRST", -1));
	}

	@Test
	public void knownEmailIsRefused() {
		register("wang@163.com", "other12", "Other");
		SigninActivity s = openSignin();
		signUp(s, "Wang", "wang");
		assertTrue(AppHarness.await(() -> "I am sorry!,your email repetition!!".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(s.isFinishing());
		assertNull(shadowOf(s).getNextStartedActivity());
		assertNull(prefs("email"));
		assertEquals("Other", server.getUser("wang@163.com").getName());
	}

	/** launcher -> SigninActivity -> its log-in button -> LoginActivity, the e-mail and password typed */
	private LoginActivity logIn(SigninActivity s, String password) {
		s.findViewById(R.id.sign_login_id).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		type(l, R.id.login_email_id, "li");
		type(l, R.id.login_password_id, password);
		l.findViewById(R.id.btn_login_id).performClick();
		return l;
	}

	@Test
	public void logInFillsFirstCommitFromServer() {
		register("li@163.com", "secret1", "Li");
		SigninActivity s = openSignin();
		LoginActivity l = logIn(s, "secret1");
		assertTrue(AppHarness.await(l::isFinishing));
		assertEquals(NewStart.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
		assertTrue(s.isFinishing());
		SharedPreferences p = AppHarness.app().getSharedPreferences("firstCommit.ini", 0);
		assertEquals("li@163.com", p.getString("email", null));
		assertEquals("Li", p.getString("firstUserName", null));
		assertEquals("9-9-1990", p.getString("birthday", null));
		assertEquals(181, p.getInt("height", 0));
		assertEquals("13800000000", p.getString("phone", null));
		assertFalse(p.getBoolean("isMan", true));
		assertTrue(p.getBoolean("isLeftHand", false));
	}

	@Test
	public void badPasswordIsRefused() {
		register("li@163.com", "secret1", "Li");
		SigninActivity s = openSignin();
		LoginActivity l = logIn(s, "wrong12");
		assertTrue(AppHarness.await(() -> "I am sorry!,your email or password enter error!".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(l.isFinishing());
		assertFalse(s.isFinishing());
		assertNull(shadowOf(l).getNextStartedActivity());
		assertNull(prefs("email"));
	}

	/** The server's answer comes in two pieces, as TCP may deliver it. */
	@Test
	public void logInTakesUserInfoThatComesInPieces() throws Exception {
		server.stop();
		server = null;
		UserInfo u = new UserInfo();
		u.setId("li@163.com");
		u.setName("Li");
		byte[] json = new Gson().toJson(u).getBytes(StandardCharsets.UTF_8);
		try (ServerSocket fake = new ServerSocket()) {
			fake.setReuseAddress(true);
			fake.bind(new InetSocketAddress("127.0.0.1", 9300));
			new Thread(() -> {
				try (Socket c = fake.accept()) {
					InputStream in = c.getInputStream();
					OutputStream out = c.getOutputStream();
					String head = SyncServer.readHead(in);
					out.write(head.getBytes(StandardCharsets.UTF_8));
					in.readNBytes(new Gson().fromJson(head, MessageHead.class).getSize());	// the log-in
					out.write(("{\"msg\":4096,\"size\":" + json.length + "}").getBytes(StandardCharsets.UTF_8));
					SyncServer.readHead(in);
					out.write(json, 0, 10);
					out.flush();
					Thread.sleep(300);
					out.write(json, 10, json.length - 10);
					in.read();
					out.write("{\"cmd\":8196,\"success\":1}".getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					// closed by the app
				}
			}).start();
			LoginActivity l = logIn(openSignin(), "secret1");
			assertTrue(AppHarness.await(l::isFinishing));
			assertEquals("Li", prefs("firstUserName"));
		}
	}
}
