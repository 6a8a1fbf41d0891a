package com.zalsaria.moreactivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.matchpage.Matchpage;
import com.zalsaria.uipage.MoretimesPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
	private ActivityController<MainActivity> main;
	private ActivityController<MoreMain> moreController;
	private MainActivity m;
	private MoreMain more;

	/** MainActivity after a first setup, then its sliding menu's item 3 (设置) as the user taps it. */
	@Before
	public void openMoreMain() {
		MainActivity.speech_flags = new boolean[] { true, false, true };
		MoretimesPager.is_startStatistics = false;
		AppHarness.hostActivityGroups();
		AppHarness.networkOff();
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		main = AppHarness.startMain();
		m = main.get();
		while (shadowOf(m).getNextStartedActivity() != null) {
			// the racket request of the first start
		}
		m.findViewById(R.id.menutid).performClick();
		ListView items = (ListView) m.findViewById(R.id.list_menu_id);
		items.performItemClick(items.getAdapter().getView(3, null, items), 3, 3);
		moreController = Robolectric.buildActivity(MoreMain.class, started(m, MoreMain.class)).setup();
		more = moreController.get();
	}

	@After
	public void tearDown() {
		if (!more.isDestroyed()) {
			moreController.pause().stop().destroy();
		}
		main.pause().stop().destroy();
		AppHarness.stopService();
	}

	private static Intent started(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** MoreMain's list row, tapped. */
	private Intent item(int position, Class<?> cls) {
		ListView list = (ListView) more.findViewById(R.id.listview_info);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return started(more, cls);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String value(ListView rows, int i) {
		View row = rows.getAdapter().getView(i, null, rows);
		return ((TextView) row.findViewById(R.id.uservalues)).getText().toString();
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void setUserChangesNameSexHandAndMoreMainShowsThem() {
		assertEquals("Li", text(more, R.id.txt_name));
		assertEquals("男 | 右手", text(more, R.id.txt_pro));
		more.findViewById(R.id.btn_setting).performClick();
		SetUserActivity s = Robolectric.buildActivity(SetUserActivity.class, started(more, SetUserActivity.class)).setup().get();
		ListView rows = (ListView) s.findViewById(R.id.userinfolist);

		// name: an empty one is refused, a new one taken
		for (String name : new String[] { "", "Wang" }) {
			rows.performItemClick(null, 0, 0);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) d.findViewById(R.id.setnameedit)).setText(name);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(name.isEmpty() ? "Li" : "Wang", value(rows, 0));
		}
		assertTrue(ShadowToast.showedToast("用户名为空"));
		rows.performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);	// 女
		rows.performItemClick(null, 2, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// 左手
		String[] shown = { "Wang", "女", "左手", "ff:ff:ff:ff:ff:ff" };
		for (int i = 0; i < 4; i++) {
			assertEquals(shown[i], value(rows, i));
		}

		s.findViewById(R.id.save).performClick();
		assertTrue(s.isFinishing());
		Tb_user u = new UserDAO(m).find("li@163.com");
		assertEquals("Wang", u.getusername());
		assertEquals("女", u.getsex());
		assertEquals("左手", u.gethand());
		assertTrue(AppHarness.await(() -> text(more, R.id.txt_name).equals("Wang")));
		assertEquals("女 | 左手", text(more, R.id.txt_pro));
	}

	@Test
	public void feedbackRefusesEmptyTextAndHandsTextToMailApp() {
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class, item(0, FeedBackActivity.class)).setup().get();
		f.findViewById(R.id.send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(f).getNextStartedActivity());
		assertFalse(f.isFinishing());

		((EditText) f.findViewById(R.id.userfeedback)).setText("挥拍曲线很清楚");
		f.findViewById(R.id.send).performClick();
		Intent chooser = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("挥拍曲线很清楚", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(f.isFinishing());
	}

	@Test
	public void aboutShowsAboutText() {
		AboutHolipiActivity a = Robolectric.buildActivity(AboutHolipiActivity.class, item(2, AboutHolipiActivity.class)).setup().get();
		for (int id : new int[] { R.string.earth_more_about_content, R.string.company }) {
			ArrayList<View> found = new ArrayList<View>();
			a.getWindow().getDecorView().findViewsWithText(found, a.getString(id), View.FIND_VIEWS_WITH_TEXT);
			assertEquals(1, found.size());
		}
		a.findViewById(R.id.retbtn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void speechChoicesAreStored() {
		View sound = more.findViewById(R.id.sound_onoff);
		assertEquals(R.drawable.sounds_on, background(sound));
		sound.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog.getListView()).populateItems();	// laid out as shown: checks from the flags
		ShadowAlertDialog d = shadowOf(dialog);
		d.clickOnItem(1);	// 力度 on
		SharedPreferences bt = m.getSharedPreferences("BT", 0);
		assertTrue(bt.getBoolean("speech_flags1", false));
		assertTrue(bt.getBoolean("speech_flags0", false));
		d.clickOnItem(0);
		d.clickOnItem(1);
		d.clickOnItem(2);	// all off
		for (int i = 0; i < 3; i++) {
			assertFalse(MainActivity.speech_flags[i]);
			assertFalse(bt.getBoolean("speech_flags" + i, true));
		}
		assertEquals(R.drawable.sounds_off, background(sound));
	}

	@Test
	public void effectsSwitchIsStored() {
		View effects = more.findViewById(R.id.texiao_onoff);
		SharedPreferences bt = m.getSharedPreferences("BT", 0);
		String[] keys = { "SpeedStrengthRunning", "CurveShowRunning", "MatchpageRunning" };
		assertEquals(R.drawable.btn_on, background(effects));
		for (boolean on : new boolean[] { false, true }) {
			effects.performClick();
			assertEquals(on ? R.drawable.btn_on : R.drawable.btn_off, background(effects));
			for (String k : keys) {
				assertEquals(k, on, bt.getBoolean(k, !on));
			}
			assertEquals(on, Matchpage.bOnOff);
		}
	}

	@Test
	public void leavingTheSettingsEndsTheirUpdateThread() throws Exception {
		Object updater = ReflectionHelpers.getField(more, "updatethread");
		assertTrue(AppHarness.await(() -> ReflectionHelpers.getField(updater, "mHandlerchild") != null));
		Thread t = ((Handler) ReflectionHelpers.getField(updater, "mHandlerchild")).getLooper().getThread();
		more.findViewById(R.id.retbtn).performClick();
		moreController.pause().stop().destroy();
		t.join(2000);
		assertFalse(t.isAlive());
	}

	/** The crop's result, for the photo picked with the head's dialog. */
	private Bitmap pickAndCrop() {
		more.findViewById(R.id.view_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);	// 选择本地图片
		ShadowActivity.IntentForResult pick = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(more).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = shadowOf(more).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		assertTrue(crop.intent.getBooleanExtra("return-data", false));
		Bitmap face = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		face.eraseColor(0xff336699);
		shadowOf(more).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));
		return face;
	}

	@Test
	public void pickedAndCroppedHeadPhotoIsStoredAndShown() {
		Bitmap face = pickAndCrop();
		assertSame(face, ((BitmapDrawable) ((ImageView) more.findViewById(R.id.view_head)).getDrawable()).getBitmap());
		byte[] stored = new UserDAO(m).find("li@163.com").getimage();
		Bitmap back = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		assertEquals(320, back.getWidth());
		assertEquals(0xff336699, back.getPixel(160, 160));
		assertTrue(m.getSharedPreferences("firstCommit.ini", 0).getBoolean("photoface", false));

		// leaving the settings refreshes the sliding menu's head photo
		moreController.pause().stop().destroy();
		ImageView head = (ImageView) m.findViewById(R.id.menu_head_pic_id);
		assertTrue(AppHarness.await(() -> ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 320));
	}

	@Test
	public void headPhotoWithoutUserRecordIsShownOnly() {
		UserDAO users = new UserDAO(m);
		users.clear();
		users.close();
		Bitmap face = pickAndCrop();
		assertSame(face, ((BitmapDrawable) ((ImageView) more.findViewById(R.id.view_head)).getDrawable()).getBitmap());
		assertNull(new UserDAO(m).find("li@163.com"));
	}
}
