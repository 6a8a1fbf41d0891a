/*
 * Robolectric tests of the main screen: first-run setup and the racket request, the what's-new
 * dialog per stored version, tab switching, the sliding menu toggles, and the double-back exit.
 * Every start goes through start(), which records the controller so tearDown can destroy whatever
 * a test left alive, and on a first run captures the request to pick a device. A later start
 * builds MainActivity directly and waits for SinglePager's curve bitmap before returning. State
 * crosses restarts through SharedPreferences and static fields such as MainActivity.mTb_user and
 * SinglePager.vpPager2.
 */
package com.zalsaria.holypi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.uipage.SinglePager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Controllers in start order; stop(i) indexes into this list.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();
	/**
	 * Set only on a first-run start, to the first activity MainActivity launched for a result.
	 */
	private ShadowActivity.IntentForResult asked;

	/** Starts the main screen as the launcher does; on a first run takes its racket request. */
	private MainActivity start(boolean firstRun) {
		AppHarness.hostActivityGroups();
		AppHarness.networkOff();
		// A first run goes through AppHarness.startMain; a later run is built with setup(), which
		// runs create, start and resume.
		ActivityController<MainActivity> c = firstRun ? AppHarness.startMain() : Robolectric.buildActivity(MainActivity.class).setup();
		started.add(c);
		MainActivity m = c.get();
		if (firstRun) {
			asked = shadowOf(m).getNextStartedActivityForResult();
		} else {
			// SinglePager lays out its curve from a thread posting to its static handler: let it land
			View curve = m.getLocalActivityManager().getActivity("singleActivity").findViewById(R.id.curveShowid);
			// assertTrue fails the start if await gives up before the private cacheBitmap field is
			// set.
			assertTrue(AppHarness.await(() -> ReflectionHelpers.getField(curve, "cacheBitmap") != null));
		}
		return m;
	}

	private void stop(int i) {
		started.get(i).pause().stop().destroy();
	}

	@After
	public void tearDown() {
		for (ActivityController<MainActivity> c : started) {
			// stop(i) may already have destroyed a controller, so destroying it again is skipped.
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		AppHarness.stopService();
	}

	@Test
	public void firstStartCreatesLocalUserAndAsksForRacket() {
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		MainActivity m = start(true);
		assertEquals(DeviceListActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(MainActivity.REQUEST_CONNECT_DEVICE, asked.requestCode);
		// FIRST in firstCommit.ini holds 1 after the first run; the -1 default would mean it was
		// never written.
		assertEquals(1, m.getSharedPreferences("firstCommit.ini", 0).getInt("FIRST", -1));
		Tb_user u = new UserDAO(m).find("li@163.com");
		assertEquals("Li", u.getusername());
		assertEquals("男", u.getsex());
		assertEquals("右手", u.gethand());
		assertEquals("secret1", u.getPassword());
		// Before any racket is chosen, the user's device column holds ff:ff:ff:ff:ff:ff.
		assertEquals("ff:ff:ff:ff:ff:ff", u.getdevice());
		assertNotNull(u.getimage());
		// The static email is set to the signed-up address.
		assertEquals("li@163.com", MainActivity.email);
	}

	@Test
	public void whatsNewShowsOncePerInstalledVersion() {
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		MainActivity m = start(true);
		// Shown dialogs accumulate across the restarts in this test, so the counts are totals: 1
		// after the second start means no new dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof MyUpdateDLG);
		assertTrue(d.isShowing());
		TextView tv = (TextView) d.findViewById(R.id.dialog_main_id);
		assertTrue(tv.getText().toString().contains("v1.2.0"));
		// Tapping the dialog's text dismisses it.
		tv.performClick();
		assertFalse(d.isShowing());
		stop(0);

		// same version again: no dialog; the stored user is loaded, no racket request
		MainActivity m2 = start(false);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("Li", MainActivity.mTb_user.getusername());
		assertNull(shadowOf(m2).getNextStartedActivityForResult());
		stop(1);

		// an older version was stored (an upgrade): the dialog shows again
		m.getSharedPreferences("BT", 0).edit().putString("version", "1.1.9").commit();
		start(false);
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals("1.2.0", m.getSharedPreferences("BT", 0).getString("version", ""));
	}

	@Test
	public void tabsSwitchPagesWithColoursAndFades() {
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		MainActivity m = start(true);
		ViewPager pager = (ViewPager) m.findViewById(R.id.vPager);
		TextView single = (TextView) m.findViewById(R.id.singletab);
		TextView more = (TextView) m.findViewById(R.id.moretimestab);
		View tabs = m.findViewById(R.id.tab_text_layoutid);
		View page0 = m.getLocalActivityManager().getActivity("singleActivity").getWindow().getDecorView();
		View page1 = m.getLocalActivityManager().getActivity("moretimesActivity").getWindow().getDecorView();
		// Resolved colours to compare with each tab's current text colour.
		int on = m.getResources().getColor(R.color.text_color_selected);
		int off = m.getResources().getColor(R.color.text_color_unselected);
		assertEquals(0, pager.getCurrentItem());

		more.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(off, single.getCurrentTextColor());
		assertEquals(on, more.getCurrentTextColor());
		// The tab bar background tracks the selected tab: to_right for the second, to_left for the
		// first.
		assertEquals(R.drawable.to_right, shadowOf(tabs.getBackground()).getCreatedFromResId());
		// The page being left gets a 200 ms animation and the page being shown a 1200 ms one.
		assertEquals(200, page0.getAnimation().getDuration());	// fades out
		assertEquals(1200, page1.getAnimation().getDuration());	// fades in
		assertEquals(View.VISIBLE, page1.getVisibility());

		// a repeated tap changes nothing
		page0.clearAnimation();
		page1.clearAnimation();
		more.performClick();
		assertNull(page0.getAnimation());
		assertNull(page1.getAnimation());

		// back to the single page, whose inner pager returns to its first page
		SinglePager.vpPager2.setCurrentItem(1);
		single.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(on, single.getCurrentTextColor());
		assertEquals(off, more.getCurrentTextColor());
		assertEquals(R.drawable.to_left, shadowOf(tabs.getBackground()).getCreatedFromResId());
		assertEquals(1200, page0.getAnimation().getDuration());
		assertEquals(200, page1.getAnimation().getDuration());
		assertEquals(0, SinglePager.vpPager2.getCurrentItem());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)	// lays the menu out as a device does, so a focused list would scroll it into view
	public void menuButtonAndMenuKeyToggleSlidingMenu() {
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		MainActivity m = start(true);
		SlidingMenu menu = (SlidingMenu) m.findViewById(R.id.sliding_menu_id);
		View button = m.findViewById(R.id.menutid);
		assertFalse(menu.getMenuStat());
		// Closed state: scrollX equals the width by which child 0 exceeds the SlidingMenu.
		assertEquals(menu.getChildAt(0).getWidth() - menu.getWidth(), menu.getScrollX());	// the menu is out of view
		button.performClick();
		assertTrue(menu.getMenuStat());
		button.performClick();
		assertFalse(menu.getMenuStat());

		key(m, KeyEvent.KEYCODE_MENU);
		assertTrue(menu.getMenuStat());
		key(m, KeyEvent.KEYCODE_MENU);
		assertFalse(menu.getMenuStat());

		// back with the menu open only closes it
		key(m, KeyEvent.KEYCODE_MENU);
		// Back while the menu is open closes it, shows no exit toast and does not finish.
		key(m, KeyEvent.KEYCODE_BACK);
		assertFalse(menu.getMenuStat());
		assertNull(ShadowToast.getLatestToast());
		assertFalse(m.isFinishing());
	}

	@Test
	public void backTwiceWithinASecondFinishes() throws Exception {
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		MainActivity m = start(true);
		key(m, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次将退出", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		// Sleeping 1.1 s puts the next press outside the one-second window, so it counts as a
		// first press again.
		Thread.sleep(1100);
		key(m, KeyEvent.KEYCODE_BACK);	// too late: only warns again
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(m.isFinishing());
		// This press follows at once, within the second, so the activity finishes.
		key(m, KeyEvent.KEYCODE_BACK);
		assertTrue(m.isFinishing());
	}

	private static void key(MainActivity m, int code) {
		// A down then an up event form one full key press, whichever of the two the activity acts
		// on.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}
}
