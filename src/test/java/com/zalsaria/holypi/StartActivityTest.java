package com.zalsaria.holypi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalsaria.AppHarness;
import com.zalsaria.firststart.FirstStartUserInfo;
import com.zalsaria.signin.SigninActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private static void first(int value) {
		AppHarness.app().getSharedPreferences("firstCommit.ini", 0).edit().putInt("FIRST", value).commit();
	}

	private static String next(StartActivity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void launcherOpensMainAtOnceAfterFirstSetup() {
		first(1);
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());
		assertNull(a.findViewById(R.id.startbtn));
	}

	@Test
	public void startButtonLeadsToSignUpOrOfflineSetup() {
		// never set up, network up: sign-up
		AppHarness.wifiOn();
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNull(next(a));
		assertFalse(a.isFinishing());
		a.findViewById(R.id.startbtn).performClick();
		assertEquals(SigninActivity.class.getName(), next(a));
		assertTrue(a.isFinishing());

		// setup left unfinished (FIRST = 0 until MainActivity ran), no network: offline setup
		first(0);
		AppHarness.networkOff();
		a = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertNull(next(a));
		a.findViewById(R.id.startbtn).performClick();
		assertEquals(FirstStartUserInfo.class.getName(), next(a));
		assertTrue(a.isFinishing());
	}
}
