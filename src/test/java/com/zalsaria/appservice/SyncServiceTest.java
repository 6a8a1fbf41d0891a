package com.zalsaria.appservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.GamesDAO;
import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.RankingDAO;
import com.zalsaria.dao.Tb_Ranking;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.Tb_index;
import com.zalsaria.moreactivity.MoreMain;
import com.zalsaria.net.BallProperty;
import com.zalsaria.net.Communicationmodule;
import com.zalsaria.net.UserInfo;
import com.zalsaria.signin.SigninActivity;
import com.zalsaria.userrank.UserrankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.SyncServer;

/** Jobs 6 (update check), 12, 13 (download, update check), 14 and 15: MainActivity, its SyncService and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
	private static final String EMAIL = "li@163.com";
	private static final String PW = "secret1";
	private SyncServer server;
	private ServerSocket fake;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private SyncService service;

	@Before
	public void setUp() {
		AppHarness.hostActivityGroups();
		AppHarness.wifiOn();
		AppHarness.firstSetup("Li", EMAIL, PW);
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		AppHarness.stopService();
		if (server != null)
			server.stop();
		if (fake != null)
			fake.close();
	}

	/** The replacement, with the local user's account (and others) signed up through the app's client. */
	private void startServer(String... names) throws Exception {
		server = SyncServer.start(9300);
		for (String n : names) {
			boolean[] ok = new boolean[1];
			Handler h = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(android.os.Message msg) {
					ok[0] = msg.what == SigninActivity.MSG_SIGN_SUCCESS;
				}
			};
			UserInfo u = new UserInfo();
			u.setId(n.toLowerCase() + "@163.com");
			u.setPassword(PW);
			u.setName(n);
			new Communicationmodule("127.0.0.1", 9300, AppHarness.app(), h).SendSignin(u);
			assertTrue(AppHarness.await(() -> ok[0]));
		}
	}

	/** MainActivity's first run (the local user from firstCommit.ini), then its service starts handed over. */
	private void startMain(boolean connect) {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		assertTrue(AppHarness.await(() -> shadowOf(main).getNextStartedActivityForResult() != null));
		assertNull(service);
		service = AppHarness.deliverServiceStarts();
		if (connect)
			assertTrue(AppHarness.await(() -> service.commnunicationmodule.getConnectStat()));
	}

	private void clickMenuItem(int position) {
		if (!MainActivity.mslidingmenu.getMenuStat())
			main.findViewById(R.id.menutid).performClick();
		ListView lv = (ListView) main.findViewById(R.id.list_menu_id);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private void backUp() {
		clickMenuItem(0 == 0 ? -1 : 0); // placeholder never used
	}

	private static <T> T open(Class<T> cls) {
		Intent i = shadowOf(AppHarness.app() instanceof android.app.Application
				? (android.app.Application) AppHarness.app() : null).getNextStartedActivity();
		return null;
	}
}
