package com.zalsaria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.zalsaria.appservice.SyncService;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.net.Communicationmodule;
import com.zalsaria.net.UserInfo;
import com.zalsaria.signin.SigninActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** What the host does for the tests: network, first-setup data, main looper. */
public final class AppHarness {
	private AppHarness() {
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * MainActivity is an ActivityGroup: its pages start through LocalActivityManager, which on SDK 35
	 * asks the package manager about SDK-sandbox activities, a question Robolectric does not answer.
	 * The host switches that platform flag off, as a device without the SDK sandbox has it.
	 */
	public static void hostActivityGroups() {
		// Only this one flag is set to off on the fake. The static field swap then makes every
		// Flags lookup in the process read it.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** The network is up as Wi-Fi. */
	public static void wifiOn() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connected and available with type Wi-Fi. The zero subtype is what the app sees on a
		// Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static void networkOff() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** firstCommit.ini as sign-up, log-in or the offline setup leave it, before MainActivity's first run. */
	public static void firstSetup(String name, String email, String password) {
		SharedPreferences s = app().getSharedPreferences("firstCommit.ini", 0);
		// commit() writes synchronously, so the values are stored before MainActivity reads them.
		// FIRST 0 sends MainActivity down its first-run path, which sets it to 1.
		s.edit().putInt("FIRST", 0).putString("firstUserName", name).putBoolean("isMan", true)
				.putBoolean("isLeftHand", false).putString("email", email).putString("password", password).commit();
	}

	/**
	 * MainActivity's first run after a setup: waits for its racket request (peeked, left for the caller)
	 * and for SinglePager's curve, laid out from a thread that polls every 500 ms; a restart before it
	 * lands crashes CurveShow.
	 */
	public static ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		// Peek, not get, so the request stays queued for a caller that asserts on it with
		// getNextStartedActivityForResult.
		assertTrue(await(() -> shadowOf(m).peekNextStartedActivityForResult() != null));
		View curve = m.getLocalActivityManager().getActivity("singleActivity").findViewById(R.id.curveShowid);
		// A non-null cacheBitmap means the curve has been laid out. Stopping or restarting the
		// activity is only allowed after this.
		assertTrue(await(() -> ReflectionHelpers.getField(curve, "cacheBitmap") != null));
		return c;
	}

	/** The server gets the account through the app's own client, as a sign-up on another phone would. */
	public static void register(UserInfo u) {
		// A one-element array, because the handler is an inner class and can only write to it, not
		// reassign a local.
		boolean[] ok = new boolean[1];
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ok[0] = msg.what == SigninActivity.MSG_SIGN_SUCCESS;
			}
		};
		Context c = app();
		// Address and port come from the app's own resources, so this client reaches the same
		// server the app under test does.
		assertTrue(new Communicationmodule(c.getString(R.string.ip_Address), Integer.parseInt(c.getString(R.string.port)), c, h)
				.SendSignin(u));
		assertTrue(await(() -> ok[0]));
	}

	/**
	 * Static, so it outlives a test; stopService must run in tearDown or the next test reuses this
	 * service.
	 */
	private static ServiceController<SyncService> service;

	/** Delivers every service start the app made to its one SyncService, as the system does. */
	public static SyncService deliverServiceStarts() {
		Intent intent;
		while ((intent = shadowOf((Application) app()).getNextStartedService()) != null) {
			if (service == null) {
				// Created on the first intent only; later starts go to the same instance's
				// onStartCommand.
				service = Robolectric.buildService(SyncService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		// Null when the app started no service at all.
		return service == null ? null : service.get();
	}

	/** Ends the SyncService (and its server connection), as stopService does. */
	public static void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Runs the main looper until cond holds; false after 10 s. */
	public static boolean await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Runs every task that is due on the main looper. The sleep that follows lets
			// background threads such as the socket ones move on.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
		return false;
	}
}
