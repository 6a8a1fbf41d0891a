package com.zalsaria.holypi;

import static com.zalsaria.AppHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.GamesDAO;
import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.showspeedandstrength.SpeedStrength;
import com.zalsaria.uipage.SinglePager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import stubs.RacketStandIn;

/** The racket jobs (JOBS.md 7, 8, 9, 11, 13) from MainActivity, with the racket stand-in at the other end. */
@RunWith(RobolectricTestRunner.class)
public class RacketJobsTest {
	static final String ADDR = "00:11:22:33:44:55";
	RacketStandIn racket;
	ActivityController<MainActivity> controller;
	MainActivity main;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		AppHarness.stopService();
		if (racket != null) {
			racket.powerOff();
		}
	}

	/** First run after the setup: MainActivity creates the user and asks for a racket. */
	private void start(int version) {
		AppHarness.hostActivityGroups();
		AppHarness.networkOff();
		racket = new RacketStandIn(ADDR, version);
		racket.pair();
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		assertTrue(await(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
	}

	/** The user picks the paired stand-in in DeviceListActivity. */
	private void choose() {
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), req.intent.getComponent().getClassName());
		ActivityController<DeviceListActivity> c = Robolectric.buildActivity(DeviceListActivity.class, req.intent).setup();
		DeviceListActivity list = c.get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		assertEquals("Racket\n" + ADDR, paired.getAdapter().getItem(0));
		paired.performItemClick(paired.getChildAt(0), 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(main).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	private int count(int cmd, int len) {
		int n = 0;
		synchronized (racket.received()) {
			for (byte[] f : racket.received()) {
				if ((f[1] & 0xff) == cmd && f[0] == len) {
					n++;
				}
			}
		}
		return n;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** 20 samples: heading 0 then 5 degrees from sample 10, 8 g and wrist gyro 2000 at sample 10. */
	static int[][] swing() {
		int[][] s = new int[20][];
		for (int j = 0; j < 20; j++) {
			s[j] = new int[] { 0, j == 10 ? 2000 : 0, 0, j == 10 ? 16384 : 2048, 0, 0, 0, j < 10 ? 0 : 5, 0 };
		}
		return s;
	}

	@Test
	public void choosingTheRacketBindsItAndDroppedLinkReconnects() {
		start(10000001);	// high part 1, parameter set 1: older than the app's
		InaccountDAO idx = new InaccountDAO(main);
		Tb_index old = new Tb_index();
		old.setid(1);
		old.setlongtime(1);
		idx.add(old);
		new GamesDAO(main).insert(new Tb_games(0, 1, 2, 100, 10, 50, 3, "li@163.com", 0));
		choose();
		assertEquals("变换设备,清空数据库...", ShadowToast.getTextOfLatestToast());
		assertEquals(0, idx.getCount());
		assertTrue(new GamesDAO(main).find("li@163.com").isEmpty());
		idx.close();
		assertTrue(await(() -> "已连接".equals(text(R.id.displayconnectid))));
		assertEquals(ADDR, main.getSharedPreferences("BT", 0).getString("BindingName", null));
		assertEquals(ADDR, new com.zalsaria.dao.UserDAO(main).find("li@163.com").getdevice());
		assertTrue(await(() -> count(0xA6, 8) == 1 && count(0xA7, 84) == 1));
		// the default set: the racket's high part, set 2, tap_moment_offset 5, sampling 5 ms
		int[] def = new int[20];
		def[0] = 10000002;
		def[1] = 5;
		def[5] = 5;
		assertTrue(await(() -> Arrays.equals(def, racket.params())));

		android.widget.Button start = (android.widget.Button) main.getLocalActivityManager()
				.getActivity("moretimesActivity").findViewById(R.id.start_btn_id);
		racket.powerOff();
		assertTrue(await(() -> "未连接".equals(text(R.id.displayconnectid))));
		assertEquals(R.drawable.start_end_3, shadowOf(start.getBackground()).getCreatedFromResId());
		assertEquals(0xffa0d6ef, start.getCurrentTextColor());
		racket.powerOn();
		assertTrue(await(() -> "已连接".equals(text(R.id.displayconnectid)) && count(0xA6, 8) == 2));
		assertEquals(R.drawable.start_end_1, shadowOf(start.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aShotIsShownGradedSpokenAndStored() throws Exception {
		start(2);
		main.getSharedPreferences("BT", 0).edit().putBoolean("speech_flags0", true)
				.putBoolean("speech_flags1", false).putBoolean("speech_flags2", true).commit();
		choose();
		assertTrue(await(() -> count(0xA6, 8) == 1));
		racket.playShot(5, 120, 15, 11, 30, 40, 1, swing());
		InaccountDAO idx = new InaccountDAO(main);
		assertTrue(await(() -> idx.find(1) != null && idx.find(1).getaaa() != 0));
		Tb_index t = idx.find(1);
		idx.close();
		assertEquals(5, t.getshot_type());
		assertEquals(120, t.getspeed());
		assertEquals(15, t.getpower());
		assertEquals(160, t.getaaa());
		Activity single = main.getLocalActivityManager().getActivity("singleActivity");
		int[] ids = { R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3, R.id.ratingBar4, R.id.ratingBar5 };
		float[] want = { 4, 4, 4, 0, 4 };
		for (int i = 0; i < 5; i++) {
			assertEquals(want[i], ((RatingBar) single.findViewById(ids[i])).getRating(), 0);
		}
		assertEquals("引拍放松", ((TextView) single.findViewById(R.id.asess_text_id)).getText().toString());
		SpeedStrength gauge = (SpeedStrength) single.findViewById(R.id.speedStrengthid);
		assertTrue(await(() -> (Integer) ReflectionHelpers.getField(gauge, "nCountSpeed") == 120
				&& (Integer) ReflectionHelpers.getField(gauge, "nCountStrength") == 15));
		Object curve = single.findViewById(R.id.curveShowid);
		assertEquals(10, (int) (Integer) ReflectionHelpers.getField(curve, "mMomment"));
		Object peak = ReflectionHelpers.getField(curve, "pointMaxV");
		assertEquals(10, ((android.graphics.Point) peak).x);

		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "playsouns"), "soundpool");
		assertTrue(await(() -> shadowOf(pool).wasResourcePlayed(R.raw.tuiqiu)));
		for (int res : new int[] { R.raw.speed, R.raw.yi, R.raw.bai, R.raw.num_2, R.raw.num_10 }) {
			assertTrue(shadowOf(pool).wasResourcePlayed(res));
		}
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.power));
	}
}
