/*
 * Robolectric tests of MainActivity's racket jobs, with a RacketStandIn at the Bluetooth end.
 * start() resets the statics the app shares between screens, pairs a RacketStandIn reporting a
 * given version, runs the first setup and launches MainActivity; choose() then answers the
 * DeviceListActivity request by tapping the paired entry and feeding its result back. Tests drive
 * shots with playShot and check the app through the frames the racket received (count), its
 * parameter array (params), the DAOs, the "BT" preferences and the views. Since link changes and
 * shot results arrive asynchronously, checks wait with await.
 */
package com.zalsaria.holypi;

import static com.zalsaria.AppHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.SoundPool;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.GamesDAO;
import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.gamedata.GameDataShow;
import com.zalsaria.matchpage.Matchpage;
import com.zalsaria.moreactivity.MoreMain;
import com.zalsaria.myrotaryarm.RotaryArm;
import com.zalsaria.showspeedandstrength.SpeedStrength;
import com.zalsaria.uipage.MoretimesPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import stubs.RacketStandIn;

/** The racket jobs from MainActivity, with the racket stand-in at the other end. */
@RunWith(RobolectricTestRunner.class)
public class RacketJobsTest {
	/**
	 * Address of the paired racket; DeviceListActivity lists it under the name Racket.
	 */
	static final String ADDR = "00:11:22:33:44:55";
	RacketStandIn racket;
	/**
	 * Nulled by a test that destroys MainActivity itself, so tearDown destroys only a live one.
	 */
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
		// the statics as a new process has them
		MainActivity.speech_flags = new boolean[] { true, false, true };
		MainActivity.STYLE_FLOAG = 0;
		MainActivity.is_RotaryArm = false;
		RotaryArm.mHandler = null;
		RotaryArm.temp_racket_config = null;
		MoreMain.devSetHandler = null;
		MoreMain.updata_Handler = null;
		MoreMain.temp_racket_config = new Racket_Config();
		Matchpage.tb_CurrentGames = null;
		AppHarness.hostActivityGroups();
		AppHarness.networkOff();
		// connectedWith passes its parameter set's first entry as the version.
		racket = new RacketStandIn(ADDR, version);
		racket.pair();
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		controller = AppHarness.startMain();
		main = controller.get();
	}

	/** The user picks the paired stand-in in DeviceListActivity. */
	private void choose() {
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), req.intent.getComponent().getClassName());
		ActivityController<DeviceListActivity> c = Robolectric.buildActivity(DeviceListActivity.class, req.intent).setup();
		DeviceListActivity list = c.get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		assertEquals("Racket\n" + ADDR, paired.getAdapter().getItem(0));
		// Child 0 is the only paired device; clicking it makes the list finish with its result.
		paired.performItemClick(paired.getChildAt(0), 0, 0);
		assertTrue(list.isFinishing());
		// Hands the list's result to MainActivity as the framework would on return; the tests then
		// wait for the link.
		shadowOf(main).receiveResult(req.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/**
	 * Counts frames whose byte 0 equals len and byte 1 equals cmd; the list is locked because the
	 * racket side may append to it concurrently.
	 */
	private int count(int cmd, int len) {
		int n = 0;
		synchronized (racket.received()) {
			for (byte[] f : racket.received()) {
				// The mask turns the signed byte into 0..255, so 0xA6 (166) compares equal instead
				// of as -90.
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
			// Nine values per sample: column 1 is the wrist gyro, column 3 the acceleration at
			// 2048 per g (16384 is 8 g) and column 7 the heading.
			s[j] = new int[] { 0, j == 10 ? 2000 : 0, 0, j == 10 ? 16384 : 2048, 0, 0, 0, j < 10 ? 0 : 5, 0 };
		}
		return s;
	}

	@Test
	public void choosingTheRacketBindsItAndDroppedLinkReconnects() {
		start(10000001);	// high part 1, parameter set 1: older than the app's
		InaccountDAO idx = new InaccountDAO(main);
		// One index record and one game are seeded so that binding a new device can be seen wiping
		// both.
		Tb_index old = new Tb_index();
		old.setid(1);
		old.setlongtime(1);
		idx.add(old);
		new GamesDAO(main).insert(new Tb_games(0, 1, 2, 100, 10, 50, 3, "li@163.com", 0));
		choose();
		assertEquals("变换设备,清空数据库...", ShadowToast.getTextOfLatestToast());
		// Choosing a new racket clears the index table and the user's games, as the toast
		// announces.
		assertEquals(0, idx.getCount());
		assertTrue(new GamesDAO(main).find("li@163.com").isEmpty());
		idx.close();
		assertTrue(await(() -> "已连接".equals(text(R.id.displayconnectid))));
		assertEquals(ADDR, main.getSharedPreferences("BT", 0).getString("BindingName", null));
		assertEquals(ADDR, new UserDAO(main).find("li@163.com").getdevice());
		// Binding sends exactly one frame of command 0xA6 with length 8 and one of 0xA7 with
		// length 84.
		assertTrue(await(() -> count(0xA6, 8) == 1 && count(0xA7, 84) == 1));
		// the default set: the racket's high part, set 2, tap_moment_offset 5, sampling 5 ms
		int[] def = new int[20];
		def[0] = 10000002;
		def[1] = 5;
		def[5] = 5;
		assertTrue(await(() -> Arrays.equals(def, racket.params())));

		Activity more = moretimes();
		Button start = (Button) more.findViewById(R.id.start_btn_id);
		start.performClick();
		racket.powerOff();	// mid-session, no shot yet
		assertTrue(await(() -> "未连接".equals(text(R.id.displayconnectid))));
		// Losing the link ends the session: statistics stop, the speech flags return and the start
		// button shows start_end_3 with the result row visible.
		assertFalse(MoretimesPager.is_startStatistics);
		assertArrayEquals(new boolean[] { true, false, true }, MainActivity.speech_flags);
		assertEquals(R.drawable.start_end_3, shadowOf(start.getBackground()).getCreatedFromResId());
		assertEquals(0xffa0d6ef, start.getCurrentTextColor());
		assertEquals(View.VISIBLE, more.findViewById(R.id.result_btn_layout).getVisibility());
		click(more, R.id.result_btn_id);
		// No shot was stored, so the result button shows a toast instead of opening a screen.
		assertEquals("没有比赛计录", ShadowToast.getTextOfLatestToast());
		racket.powerOn();
		// Reconnecting sends a second 0xA6 frame, so the count reaches 2.
		assertTrue(await(() -> "已连接".equals(text(R.id.displayconnectid)) && count(0xA6, 8) == 2));
		assertEquals(R.drawable.start_end_1, shadowOf(start.getBackground()).getCreatedFromResId());

		// the app closed mid-session: the speech comes back
		start.performClick();
		assertTrue(MoretimesPager.is_startStatistics);
		// Destroying MainActivity while a session runs stops it and restores the speech flags.
		controller.pause().stop().destroy();
		controller = null;
		assertFalse(MoretimesPager.is_startStatistics);
		assertArrayEquals(new boolean[] { true, false, true }, MainActivity.speech_flags);
	}

	@Test
	public void aShotIsShownGradedSpokenAndStored() throws Exception {
		start(2);
		// Sets the three speech switches in BT before the racket is chosen.
		main.getSharedPreferences("BT", 0).edit().putBoolean("speech_flags0", true)
				.putBoolean("speech_flags1", false).putBoolean("speech_flags2", true).commit();
		choose();
		assertTrue(await(() -> count(0xA6, 8) == 1));
		// Shot type 5, speed 120 and power 15, as the stored record below shows; it becomes index
		// record 1.
		racket.playShot(5, 120, 15, 11, 30, 40, 1, swing());
		InaccountDAO idx = new InaccountDAO(main);
		// The record can appear before it is graded, so the wait also needs a nonzero score.
		assertTrue(await(() -> idx.find(1) != null && idx.find(1).getScore() != 0));
		Tb_index t = idx.find(1);
		idx.close();
		assertEquals(5, t.getshot_type());
		assertEquals(120, t.getspeed());
		assertEquals(15, t.getpower());
		assertEquals(160, t.getScore());
		Activity single = main.getLocalActivityManager().getActivity("singleActivity");
		int[] ids = { R.id.ratingBar1, R.id.ratingBar2, R.id.ratingBar3, R.id.ratingBar4, R.id.ratingBar5 };
		float[] want = { 4, 4, 4, 0, 4 };
		for (int i = 0; i < 5; i++) {
			assertEquals(want[i], ((RatingBar) single.findViewById(ids[i])).getRating(), 0);
		}
		assertEquals("引拍放松", ((TextView) single.findViewById(R.id.asess_text_id)).getText().toString());
		// the gauge counts up to the shot's speed and power
		SpeedStrength gauge = (SpeedStrength) single.findViewById(R.id.speedStrengthid);
		assertTrue(await(() -> (Integer) ReflectionHelpers.getField(gauge, "nCountSpeed") == 120
				&& (Integer) ReflectionHelpers.getField(gauge, "nCountStrength") == 15));
		Object curve = single.findViewById(R.id.curveShowid);
		// The tap moment is sample 10, where swing() puts its gyro and acceleration peak.
		assertEquals(10, (int) (Integer) ReflectionHelpers.getField(curve, "mMomment"));
		// the smoothed curve keeps the raw value at the tap moment, so its peak stays there
		assertEquals(10, ((Point) ReflectionHelpers.getField(curve, "pointMaxV")).x);

		SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "playsouns"), "soundpool");
		assertTrue(await(() -> shadowOf(pool).wasResourcePlayed(R.raw.tuiqiu)));
		// The spoken speed is built from several clips, and each must have played.
		for (int res : new int[] { R.raw.speed, R.raw.yi, R.raw.bai, R.raw.num_2, R.raw.num_10 }) {
			assertTrue(shadowOf(pool).wasResourcePlayed(res));
		}
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.power));

		// a full capture of 500 samples, effects off: the curve is drawn to its last sample
		main.getSharedPreferences("BT", 0).edit().putBoolean("CurveShowRunning", false).commit();
		// copyOf pads rows 20..499 with null; fill replaces them with row 0, the idle sample.
		int[][] full = Arrays.copyOf(swing(), 500);
		Arrays.fill(full, 20, 500, full[0]);
		racket.playShot(2, 130, 15, 11, 30, 40, 1, full);
		graded(2);
		Thread.sleep(300);	// the curve's one frame
		// Running the posted work on the main looper draws the full curve; the test passes only if
		// that drawing throws nothing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private Activity moretimes() {
		return main.getLocalActivityManager().getActivity("moretimesActivity");
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Opens the sliding menu with its button (unless open) and taps an item. */
	private void menu(int item) {
		// The button toggles the menu, so it is tapped only when closed; a second tap would close
		// it.
		if (!MainActivity.mslidingmenu.getMenuStat()) {
			click(main, R.id.menutid);
		}
		ListView lv = (ListView) main.findViewById(R.id.list_menu_id);
		lv.performItemClick(lv.getChildAt(item), item, item);
	}

	private void graded(int id) {
		InaccountDAO idx = new InaccountDAO(main);
		// Waits until record id is stored and graded.
		assertTrue(await(() -> idx.find(id) != null && idx.find(id).getScore() != 0));
		idx.close();
	}

	@Test
	public void aSessionStoresTheGameAndTheResultShowsIt() {
		start(2);
		Activity more = moretimes();
		// Before a racket is chosen, the start button starts no session.
		click(more, R.id.start_btn_id);	// no racket yet: no session
		assertFalse(MoretimesPager.is_startStatistics);
		choose();
		assertTrue(await(() -> count(0xA6, 8) == 1));
		// Selects the moretimes page of the pager before starting.
		click(main, R.id.moretimestab);
		click(more, R.id.start_btn_id);
		assertTrue(MoretimesPager.is_startStatistics);
		// During a session every speech flag is false.
		assertArrayEquals(new boolean[3], MainActivity.speech_flags);
		racket.playShot(2, 150, 20, 11, 30, 40, 2, swing());
		graded(1);
		racket.playShot(5, 90, 10, 11, 30, 40, 1, swing());
		graded(2);
		click(more, R.id.end_btn_id);
		assertFalse(MoretimesPager.is_startStatistics);
		assertArrayEquals(new boolean[] { true, false, true }, MainActivity.speech_flags);
		assertEquals(View.VISIBLE, more.findViewById(R.id.result_btn_layout).getVisibility());
		List<Tb_games> games = new GamesDAO(main).find("li@163.com");
		assertEquals(1, games.size());
		Tb_games g = games.get(0);
		// calories: sum of speed/3.6/2 * power*4.4492/2 * 0.02/4.19 = 4.42 + 1.33
		assertEquals("150 20 160 5", g.getMaxSpeed() + " " + g.getMaxStrength() + " " + g.getGrade() + " " + g.getKaluli());
		SharedPreferences bt = main.getSharedPreferences("BT", 0);
		// The same maxima and calories are also kept in BT as maxV, maxF and sumCal.
		assertEquals("150 20 5", bt.getInt("maxV", 0) + " " + bt.getInt("maxF", 0) + " " + bt.getInt("sumCal", 0));

		click(more, R.id.result_btn_id);
		Intent show = shadowOf(main).getNextStartedActivity();
		assertEquals(GameDataShow.class.getName(), show.getComponent().getClassName());
		GameDataShow r = Robolectric.buildActivity(GameDataShow.class, show).setup().get();
		int[] ids = { R.id.count_id, R.id.count_f_id, R.id.count_b_id, R.id.average_speed_id, R.id.average_strength_id,
				R.id.games_max_speed, R.id.games_max_strength, R.id.game_kaluli_id, R.id.games_minuter_id };
		// Two shots, one of each type; averages (150+90)/2 = 120 and (20+10)/2 = 15.
		String[] want = { "2", "1", "1", "120", "15", "150", "20", "5", "0" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(want[i], ((TextView) r.findViewById(ids[i])).getText().toString());
		}
		assertEquals("活力π评分:160' lv:53 恭喜Li", ((TextView) r.findViewById(R.id.tv_grade_id2)).getText().toString());
		assertEquals("你已是羽坛传奇,地球已没人能阻止你了,求虐!", ((TextView) r.findViewById(R.id.tv_grade_id)).getText().toString());
		// the time played, in any time zone: not an hour
		assertEquals("0", ((TextView) r.findViewById(R.id.games_hour_id)).getText().toString());
	}

	/** 32 samples: the wrist gyro climbs by 100 to 1500 at sample 16 and falls back to 0; racket level (heading 0). */
	static int[][] wristTurn() {
		int[][] s = new int[32][];
		for (int j = 0; j < 32; j++) {
			// Gyro 0 at samples 0 and 1, then 100 per sample up to 1500 at 16, then 1400 at 17
			// down to 0 at 31.
			int gy = j <= 16 ? Math.max(0, 100 * (j - 1)) : 1500 - 100 * (j - 16);
			s[j] = new int[] { 0, gy, 0, 2048, 0, 0, 0, 0, 0 };
		}
		return s;
	}

	static int[] practice(int[] p) {
		// Expected parameters once practice opens: the racket's own set with the version one lower
		// and T1, T2, YD, JZ and Vpass replaced.
		int[] q = p.clone();
		q[0] -= 1;	// version
		q[6] = 10;	// T1
		q[7] = 50;	// T2
		q[8] = 50;	// YD
		q[9] = 50;	// JZ
		q[11] = 10;	// Vpass
		return q;
	}

	/**
	 * The set the racket holds after practice is left: version 2, entries 1 and 5 both 5, the rest
	 * 0.
	 */
	static final int[] DEFAULTS = { 2, 5, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private ActivityController<RotaryArm> enterPractice() {
		menu(1);
		IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RotaryArm.class.getName(), req.intent.getComponent().getClassName());
		// Menu item 1 starts RotaryArm for a result.
		return Robolectric.buildActivity(RotaryArm.class, req.intent).setup();
	}

	/** Back from the practice: it finishes and the system destroys it. */
	private void leave(ActivityController<RotaryArm> c) {
		click(c.get(), R.id.retbtn);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
	}

	private void connectedWith(int... p) {
		start(p[0]);
		// Overwrites the racket's parameters before the racket is chosen, so the app reads these
		// back.
		System.arraycopy(p, 0, racket.params(), 0, p.length);
		choose();
		assertTrue(await(() -> count(0xA6, 8) == 1));
	}

	/**
	 * The racket's own set; entry 1 is 6, which the settings read back as level 1.
	 */
	static final int[] OWN = { 2, 6, 35, 20, 60, 5, 20, 80, 70, 40, 30, 20, 3, 600, 0, 0, 0, 0, 0, 0 };

	@Test
	public void wristTurnPracticeSendsItsParametersShowsTheTurnAndRestoresTheDefaults() {
		connectedWith(OWN);
		ActivityController<RotaryArm> c = enterPractice();
		RotaryArm arm = c.get();
		// Entering practice sends the practice set and sets is_RotaryArm.
		assertTrue(await(() -> Arrays.equals(practice(OWN), racket.params()) && MainActivity.is_RotaryArm));
		racket.playShot(1, 100, 10, 17, 0, 0, 1, wristTurn());
		TextView speed = (TextView) arm.findViewById(R.id.txt_turnspeed);
		assertTrue(await(() -> speed.getText().length() > 0));
		// right hand, positive peak: outward; racket level at the peak (90 degrees): tab 4
		int[] tabs = { R.id.tab1_target, R.id.tab2_target, R.id.tab3_target, R.id.tab4_target };
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, arm.findViewById(tabs[i]).getVisibility());
		}
		assertEquals("90", ((TextView) arm.findViewById(R.id.txt_turnangle)).getText().toString());
		// below 200 after 14 samples on the way down and 13 on the way up; smoothed peak (1400+1500+1400)/3
		assertEquals("27", ((TextView) arm.findViewById(R.id.txt_turntime)).getText().toString());
		assertEquals("1433", speed.getText().toString());
		assertEquals(14330, RotaryArm.Matrix_TrunSpeed[14]);	// the curve: the peak after the 14 samples before it, x10
		leave(c);
		// Leaving practice sends DEFAULTS and clears is_RotaryArm.
		assertTrue(await(() -> Arrays.equals(DEFAULTS, racket.params()) && !MainActivity.is_RotaryArm));
	}

	private MoreMain openSettings() {
		menu(3);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(MoreMain.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(MoreMain.class, i).setup().get();
	}

	/** Taps 选择类型 in the settings list and picks a level in its dialog. */
	private void level(MoreMain more, int which) {
		ListView lv = (ListView) more.findViewById(R.id.listview_info);
		lv.performItemClick(lv.getChildAt(3), 3, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	@Test
	public void settingsReadBackAndSendTheSwitchSensitivityAndLevel() {
		connectedWith(OWN);
		// Switch on with value 150: the seek bar shows 240 - (150 - 60) = 150.
		racket.setSettings(1, 150);
		MoreMain more = openSettings();
		SeekBar seek = (SeekBar) more.findViewById(R.id.seekBar1);
		assertTrue(await(() -> seek.getProgress() == 240 - (150 - 60) && ShadowToast.showedToast("读回成功！")));
		View konghui = more.findViewById(R.id.konghui);
		assertEquals(R.drawable.btn_on, shadowOf(konghui.getBackground()).getCreatedFromResId());
		assertEquals(1, MainActivity.STYLE_FLOAG);	// tap_moment_offset 6: 中级
		konghui.performClick();
		// Turning the switch off sends 0 while keeping 150.
		assertTrue(await(() -> racket.konghui() == 0 && racket.progress() == 150));
		seek.setProgress(40);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// Seek position 40 is sent as 240 - 40 + 60 = 260.
		assertTrue(await(() -> racket.progress() == 240 - 40 + 60 && racket.konghui() == 0));
		for (int which = 0; which < 3; which++) {
			level(more, which);
			int[] want = OWN.clone();
			// Level which sets entry 1 to 5 + which and STYLE_FLOAG to which; level 1 gives 6, as
			// in OWN.
			want[1] = 5 + which;
			assertTrue(await(() -> Arrays.equals(want, racket.params())));
			assertEquals(which, MainActivity.STYLE_FLOAG);
		}
	}

	/** The practice screen, once left, must not rewrite the parameters the settings read back. */
	@Test
	public void aLevelChosenAfterPracticeKeepsTheRacketsOwnParameters() {
		connectedWith(OWN);
		ActivityController<RotaryArm> c = enterPractice();
		assertTrue(await(() -> MainActivity.is_RotaryArm));
		leave(c);
		// After practice the racket holds DEFAULTS, so the level below applies to those rather
		// than to OWN.
		assertTrue(await(() -> Arrays.equals(DEFAULTS, racket.params()) && !MainActivity.is_RotaryArm));
		MoreMain more = openSettings();
		assertTrue(await(() -> ShadowToast.showedToast("读回成功！")));
		level(more, 1);
		int[] want = DEFAULTS.clone();
		want[1] = 6;
		// The wait's result is ignored; the assertion that follows reports the two arrays if they
		// never matched.
		await(() -> Arrays.equals(want, racket.params()));
		assertArrayEquals(want, racket.params());
	}
}
