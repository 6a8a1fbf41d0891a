/*
 * Tests the first-start flow without a server. The offline user-info screen checks the name and
 * writes name, sex and hand to firstCommit.ini. The intro pager keeps its four dots in step with
 * the page, and its last page starts MainActivity. MainActivity's first run then turns those
 * preferences into a user row. Checks read drawable resource ids, started intents and the stored
 * data.
 */
package com.zalsaria.firststart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.DeviceListActivity;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FirstSetupTest {
	/**
	 * Only the second test starts MainActivity; tearDown destroys it and any SyncService it
	 * started.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		AppHarness.stopService();
	}

	private static SharedPreferences ini() {
		return AppHarness.app().getSharedPreferences("firstCommit.ini", 0);
	}

	private static int res(View v, boolean background) {
		// Returns the resource id a drawable was created from: the view's background when
		// background is true, otherwise the ImageView's image.
		return shadowOf(background ? v.getBackground() : ((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void offlineSetupRefusesEmptyNameAndStoresNameSexHand() {
		FirstStartUserInfo a = Robolectric.buildActivity(FirstStartUserInfo.class).setup().get();
		View next = a.findViewById(R.id.first_start_btn);
		next.performClick();
		// An empty name gives a toast and nothing else: no next screen, no finish, nothing stored.
		assertEquals("用户名为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		assertFalse(ini().contains("firstUserName"));

		((EditText) a.findViewById(R.id.first_edit_user)).setText("Mei");
		a.findViewById(R.id.womanid).performClick();
		a.findViewById(R.id.lefthandid).performClick();
		// With woman chosen, the selected left-hand button shows the women's variant.
		assertEquals(R.drawable.left_hand_nv_c, res(a.findViewById(R.id.lefthandid), true));
		// Choosing man afterwards redraws both sex buttons and switches the selected hand to the
		// men's image, while the right hand stays unselected.
		a.findViewById(R.id.manid).performClick();
		assertEquals(R.drawable.man_c, res(a.findViewById(R.id.manid), true));
		assertEquals(R.drawable.woman, res(a.findViewById(R.id.womanid), true));
		assertEquals(R.drawable.left_hand_c, res(a.findViewById(R.id.lefthandid), true));
		assertEquals(R.drawable.right_hand, res(a.findViewById(R.id.righthandid), true));
		next.performClick();

		assertEquals(NewStart.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(0, ini().getInt("FIRST", -1));
		assertEquals("Mei", ini().getString("firstUserName", null));
		assertTrue(ini().getBoolean("isMan", false));
		// The stored sex and hand follow the last clicks, man and left hand.
		assertTrue(ini().getBoolean("isLeftHand", false));
	}

	@Test
	public void introDotsFollowPagesAndStartOpensMainWhichCreatesUser() {
		// firstCommit.ini as the offline setup leaves it (no e-mail)
		ini().edit().putInt("FIRST", 0).putString("firstUserName", "Mei").putBoolean("isMan", false)
				.putBoolean("isLeftHand", true).commit();
		NewStart a = Robolectric.buildActivity(NewStart.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.whatsnew_viewpager);
		int[] dots = { R.id.welcome_page1, R.id.welcome_page2, R.id.welcome_page3, R.id.welcome_page4 };
		assertEquals(4, pager.getAdapter().getCount());
		// The pages go forward and then back to 0, so dot updates are checked in both directions.
		for (int page : new int[] { 1, 2, 3, 2, 1, 0 }) {
			pager.setCurrentItem(page);
			for (int i = 0; i < 4; i++) {
				assertEquals("page " + page + " dot " + i, i == page ? R.drawable.page_btn_on : R.drawable.page_btn_off,
						res(a.findViewById(dots[i]), false));
			}
		}
		pager.setCurrentItem(3);
		ArrayList<View> found = new ArrayList<View>();
		// The start button is found by its text on the last page.
		a.getWindow().getDecorView().findViewsWithText(found, "进入系统", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.get(0).performClick();
		Intent toMain = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// the dots' images are the app's shared resources: still fit to draw
		for (int dot : new int[] { R.drawable.page_btn_on, R.drawable.page_btn_off }) {
			// Fetched through Resources after the finish, so the check covers the drawables the
			// app hands out.
			assertFalse(((BitmapDrawable) a.getResources().getDrawable(dot)).getBitmap().isRecycled());
		}

		AppHarness.hostActivityGroups();
		// With no network, the first run contacts no server and only creates the local user.
		AppHarness.networkOff();
		main = AppHarness.startMain();
		MainActivity m = main.get();
		// The first run asks for a device through DeviceListActivity.
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// That run moves FIRST from 0 to 1.
		assertEquals(1, ini().getInt("FIRST", -1));
		// With no e-mail in the preferences, the user is stored under a fixed address with
		// password 000000.
		Tb_user u = new UserDAO(m).find("000000@mail.example");
		assertEquals("Mei", u.getusername());
		// Sex and hand are stored as text, from isMan false and isLeftHand true.
		assertEquals("女", u.getsex());
		assertEquals("左手", u.gethand());
		assertEquals("000000", u.getPassword());
	}
}
