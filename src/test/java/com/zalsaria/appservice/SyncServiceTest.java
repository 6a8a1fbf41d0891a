/*
 * Drives MainActivity, its SyncService and a socket server on port 9300 end to end under
 * Robolectric. Each test writes firstCommit.ini for the local user, then starts either the
 * SyncServer stub, with accounts registered through the app's own client, or a hand-written fake.
 * It then clicks through the menus and hands every queued service start to the service. Results
 * are read from toasts, the local DAOs, SharedPreferences and what the stub received. The fakes
 * read each request head, echo it and answer by request index, so one exchange can be dropped, cut
 * short or refused.
 */
package com.zalsaria.appservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.zalsaria.net.GameProperty;
import com.zalsaria.net.UserInfo;
import com.zalsaria.userrank.UserrankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.SyncServer;

/** The update check, backup, download, ranking and server connection: MainActivity, its SyncService and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
	private static final String EMAIL = "li@163.com";
	private static final String PW = "secret1";
	/**
	 * Null in tests that use a fake server or none; tearDown stops it only when set.
	 */
	private SyncServer server;
	private ServerSocket fake;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * The one SyncService that AppHarness built from the first delivered start; tests read its
	 * module's connection state.
	 */
	private SyncService service;

	@Before
	public void setUp() {
		// All three must be in place before startMain: the first run reads firstCommit.ini and the
		// network state, and the flag lets its ActivityGroup pages start.
		AppHarness.hostActivityGroups();
		AppHarness.wifiOn();
		AppHarness.firstSetup("Li", EMAIL, PW);
	}

	@After
	public void tearDown() throws Exception {
		// The sockets are closed in finally, so a failing destroy still frees port 9300 for the
		// next test.
		try {
			if (controller != null) {
				controller.pause().stop().destroy();
			}
			AppHarness.stopService();
		} finally {
			if (server != null)
				server.stop();
			if (fake != null)
				fake.close();
		}
	}

	/** The replacement, with the local user's account (and others) signed up through the app's client. */
	private void startServer(String... names) throws Exception {
		// The fakes bind the same port, so only one server can run in a test.
		server = SyncServer.start(9300);
		for (String n : names) {
			UserInfo u = new UserInfo();
			// Each account id is the lower-cased name at EMAIL's mail domain, so the name Li
			// registers EMAIL itself and matches the local user.
			u.setId(n.toLowerCase() + "@163.com");
			u.setPassword(PW);
			u.setName(n);
			// register waits on the main looper for the sign-in success message, so every account
			// exists before MainActivity connects.
			AppHarness.register(u);
		}
	}

	/** MainActivity's first run (the local user from firstCommit.ini), then its service starts handed over. */
	private void startMain(boolean connect) {
		controller = AppHarness.startMain();
		main = controller.get();
		// startMain has already waited out the first run, so the starts it queued are all present
		// here.
		service = AppHarness.deliverServiceStarts();
		// Tests whose server refuses or is absent pass false and check the state themselves.
		if (connect)
			assertTrue(AppHarness.await(() -> service.commnunicationmodule.getConnectStat()));
	}

	/** The sliding menu (opened with the menu button) and one of its items. */
	private void menu(int position) {
		// The button is clicked only while getMenuStat reports the menu closed, so an open menu is
		// left as it is.
		if (!MainActivity.mslidingmenu.getMenuStat())
			main.findViewById(R.id.menutid).performClick();
		item((ListView) main.findViewById(R.id.list_menu_id), position);
	}

	private static void item(ListView lv, int position) {
		// The row view comes from the adapter, not from laid-out children, so the click works
		// before the list is laid out; position also serves as the id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	/** The screen the app just started, brought up. */
	private <T extends android.app.Activity> T next(Class<T> cls) {
		// Takes the oldest unconsumed start, so each call consumes one and calls must follow the
		// order of the clicks.
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The screen is built from the app's own intent, so it sees the extras the app passed.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static void toast(String text) {
		// Polls the main looper for up to 10 s, because toasts follow the service's replies; a
		// failure message names the expected text.
		assertTrue(text, AppHarness.await(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The sliding menu's backup button, handed to the service, and the toast it ends with. */
	private void backUp(String result) {
		if (!MainActivity.mslidingmenu.getMenuStat())
			main.findViewById(R.id.menutid).performClick();
		main.findViewById(R.id.menu_backup_id).performClick();
		// The click only queues a service start; nothing is sent until it is handed to
		// SyncService.
		AppHarness.deliverServiceStarts();
		toast(result);
	}

	/** Settings' 下载数据, handed to the service; the settings screen. */
	private MoreMain download() {
		// Menu item 3 opens MoreMain; in its list, row 4 is the download and row 1 the update
		// check that other tests use.
		menu(3);
		MoreMain more = next(MoreMain.class);
		item((ListView) more.findViewById(R.id.listview_info), 4);
		AppHarness.deliverServiceStarts();
		return more;
	}

	/** The automatic upload of every 3 minutes: the same command, sent quietly. */
	private void autoUpload() {
		// Reuses MainActivity's static service intent, so this extra replaces any command a menu
		// action left there.
		MainActivity.serviceIntent.putExtra("SyncServiceCMD", MainActivity.REQUEST_PICKUP_DATA);
		main.startService(MainActivity.serviceIntent);
		AppHarness.deliverServiceStarts();
	}

	/** Marks the shots of the game that starts at start as sent, as after a send whose game failed. */
	private static void shotsSent(long start) {
		// Shots are found by time window, start to start + 10000, the span addGame gives each
		// game.
		InaccountDAO shots = new InaccountDAO(AppHarness.app());
		for (Tb_index t : shots.getGameData(start, start + 10000)) {
			// Only the shots are marked; the game row keeps upload 0, so the next send still takes
			// the game.
			t.setUpload(1);
			shots.replace(t);
		}
		shots.close();
	}

	private static int uploaded(long start) {
		GamesDAO games = new GamesDAO(AppHarness.app());
		// -1 means EMAIL has no game with that start, so an assertion of 0 or 1 also proves the
		// row exists.
		int up = -1;
		for (Tb_games g : games.find(EMAIL))
			if (g.getStartTime() == start)
				up = g.getUpload();
		games.close();
		return up;
	}

	private static long at(int day, int hour) {
		// The month index is zero-based, and minutes and seconds are zero, so each game starts on
		// the hour in the default time zone.
		return new GregorianCalendar(2024, 4, day, hour, 0, 0).getTimeInMillis();
	}

	/** A finished session as the app stores it: one shot a second from start, then the game. */
	private static void addGame(long start, int kaluli, int... speeds) {
		InaccountDAO shots = new InaccountDAO(AppHarness.app());
		int max = 0;
		for (int i = 0; i < speeds.length; i++) {
			Tb_index t = new Tb_index();
			// Each id is one above the current largest, read again after every add.
			t.setid(shots.getMaxId() + 1);
			// Shot i lands at start + 1000 * (i + 1): speeds 120, 130 give shots at start + 1000
			// and start + 2000, both before the game ends at start + 10000.
			t.setlongtime(start + 1000 * (i + 1));
			t.setspeed(speeds[i]);
			// Power is half the speed, so for speeds 120, 130 the game's max power is 130 / 2 =
			// 65, which the download test reads back as maxF.
			t.setpower(speeds[i] / 2);
			t.setshot_type(1);
			t.settap_moment(3);
			t.setScore(80);
			t.setuser(EMAIL);
			shots.add(t);
			max = Math.max(max, speeds[i]);
		}
		shots.close();
		GamesDAO games = new GamesDAO(AppHarness.app());
		// The game is stored with upload 0, unsent, and its max speed is the highest shot speed.
		games.insert(new Tb_games(0, start, start + 10000, max, max / 2, 80, kaluli, EMAIL, 0));
		games.close();
	}

	private static List<Integer> speeds(List<BallProperty> shots) {
		List<Integer> l = new ArrayList<Integer>();
		for (BallProperty b : shots)
			l.add((int) b.getMaxSpeed());
		// Only the set of speeds is compared, not the order the server kept them in, so the list
		// is sorted.
		l.sort(null);
		return l;
	}

	private static boolean allUploaded() {
		GamesDAO games = new GamesDAO(AppHarness.app());
		InaccountDAO shots = new InaccountDAO(AppHarness.app());
		// The &= keeps false once any game of EMAIL, or any shot between 0 and Long.MAX_VALUE, is
		// unsent; with no rows the result is true.
		boolean up = true;
		for (Tb_games g : games.find(EMAIL))
			up &= g.getUpload() == 1;
		for (Tb_index t : shots.getGameData(0, Long.MAX_VALUE))
			up &= t.getUpload() == 1;
		games.close();
		shots.close();
		return up;
	}

	@Test
	public void initConnectsWithLocalUser() throws Exception {
		// on a mobile network that gives no extra info
		ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A mobile connection replaces the Wi-Fi state from setUp before MainActivity reads it.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		startServer("Li");
		// The module must exist as soon as the start is delivered; the connection itself is
		// awaited after.
		startMain(false);
		assertNotNull(service.commnunicationmodule);
		assertTrue(AppHarness.await(() -> service.commnunicationmodule.getConnectStat()));
	}

	@Test
	public void backupUploadsPhotoShotsAndGames() throws Exception {
		startServer("Li");
		startMain(true);
		SharedPreferences ini = main.getSharedPreferences("firstCommit.ini", 0);
		// The flag asks the backup to send the user's photo, and it must read false afterwards.
		ini.edit().putBoolean("photoface", true).commit();
		// Two games: shots 120 and 130 with kaluli 30, then a single shot of 90 with kaluli 20.
		addGame(at(1, 10), 30, 120, 130);
		addGame(at(2, 10), 20, 90);
		backUp("备份完成!");
		assertEquals(List.of(90, 120, 130), speeds(server.getShots(EMAIL)));
		List<String> ends = new ArrayList<String>();
		for (GameProperty g : server.getGames(EMAIL))
			ends.add(g.getEndTime() + " " + (int) g.getKaluli());
		ends.sort(null);
		// Each end time comes back as local-time text, 10 s after its start, followed by the
		// integer kaluli.
		assertEquals(List.of("2024-05-01 10:00:10 30", "2024-05-02 10:00:10 20"), ends);
		UserDAO users = new UserDAO(main);
		// The stored photo bytes must arrive Base64 encoded with DEFAULT flags, line breaks
		// included.
		assertEquals(Base64.encodeToString(users.find(EMAIL).getimage(), Base64.DEFAULT), server.getPhoto(EMAIL));
		users.close();
		assertFalse(ini.getBoolean("photoface", true));
		assertTrue(allUploaded());

		// the 3-minute automatic upload: the same command sent quietly, only what is new goes up
		addGame(at(3, 10), 10, 150);
		// Counted before the upload, so the last check proves the automatic send shows no toast at
		// all.
		int toasts = ShadowToast.shownToastCount();
		autoUpload();
		// Awaited on server and database state, because the quiet send gives no toast to wait for.
		assertTrue(AppHarness.await(() -> server.getGames(EMAIL).size() == 3 && allUploaded()));
		assertEquals(List.of(90, 120, 130, 150), speeds(server.getShots(EMAIL)));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** A game whose shots went up with an earlier backup is sent, and so are the games after it. */
	@Test
	public void gamesWhoseShotsWentEarlierDoNotStopTheOthers() throws Exception {
		startServer("Li");
		startMain(true);
		addGame(at(1, 10), 30, 120, 130);
		addGame(at(2, 10), 20, 90);
		shotsSent(at(2, 10));	// the newest, which the upload takes first
		backUp("备份完成!");
		// Both games go up even though the newest had its shots marked sent; of the shots, only
		// the older game's 120 and 130 are sent.
		assertEquals(2, server.getGames(EMAIL).size());
		assertEquals(List.of(120, 130), speeds(server.getShots(EMAIL)));

		addGame(at(3, 10), 10, 150);
		addGame(at(4, 10), 5, 160);
		// The same case on the automatic path: the fourth game's shots are skipped, the third
		// game's 150 joins, and all four games end up uploaded.
		shotsSent(at(4, 10));
		autoUpload();
		assertTrue(AppHarness.await(() -> server.getGames(EMAIL).size() == 4 && allUploaded()));
		assertEquals(List.of(120, 130, 150), speeds(server.getShots(EMAIL)));
	}

	@Test
	public void downloadReplacesLocalDataAndTotals() throws Exception {
		startServer("Li");
		startMain(true);
		addGame(at(1, 10), 30, 120, 130);
		addGame(at(2, 10), 20, 90);
		backUp("备份完成!");
		addGame(at(3, 10), 99, 250); // only on the phone: the download drops it, as the settings row warns
		MoreMain more = download();
		toast("下载完成!");
		GamesDAO games = new GamesDAO(main);
		List<Long> ends = new ArrayList<Long>();
		for (Tb_games g : games.find(EMAIL))
			ends.add(g.getEndTime());
		games.close();
		ends.sort(null);
		// Only the two backed-up games remain, each known by its end, start + 10000.
		assertEquals(List.of(at(1, 10) + 10000, at(2, 10) + 10000), ends);
		InaccountDAO shots = new InaccountDAO(main);
		// Three shots come from the server, 120, 130 and 90; the phone-only 250 is gone.
		assertEquals(3, shots.getCount());
		shots.close();
		assertTrue(allUploaded());
		SharedPreferences bt = main.getSharedPreferences("BT", 0);
		// Totals are rebuilt from the downloaded data: max speed 130, max power 130 / 2 = 65,
		// kaluli 30 + 20 = 50, and the dropped 99 and 250 count nowhere.
		assertEquals(130, bt.getInt("maxV", 0));
		assertEquals(65, bt.getInt("maxF", 0));
		assertEquals(50, bt.getInt("sumCal", 0));
		// The settings screen that is already open shows the new totals.
		assertEquals("130", ((TextView) more.findViewById(R.id.txt_maxspeed)).getText().toString());
		assertEquals("50", ((TextView) more.findViewById(R.id.txt_sumcalorie)).getText().toString());
	}

	private static int background(View v) {
		// The resource id the background was created from, which tells rank_bg from
		// rank_bg_target.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rankingRefreshStoresAndListsServerRanking() throws Exception {
		// Two accounts, so the list has one row besides the local user's.
		startServer("Zhang", "Li");
		startMain(true);
		// The static field carries over from earlier tests; the refresh must set it to the local
		// user's row, 1 here.
		UserrankActivity.num_myself = -1;
		menu(2);
		UserrankActivity rank = next(UserrankActivity.class);
		rank.findViewById(R.id.user_rank_flush_id).performClick();
		AppHarness.deliverServiceStarts();
		toast("刷新排行榜成功!");
		RankingDAO db = new RankingDAO(main);
		List<Tb_Ranking> stored = db.find();
		db.close();
		assertEquals(2, stored.size());
		// Stored in the server's order: the other account first, the local user second.
		assertEquals("zhang@163.com", stored.get(0).getUser_email());
		assertEquals(EMAIL, stored.get(1).getUser_email());
		ListView lv = (ListView) rank.findViewById(R.id.rank_list_id);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(1, UserrankActivity.num_myself);
		View first = lv.getAdapter().getView(0, null, lv);
		View mine = lv.getAdapter().getView(1, null, lv);
		assertEquals("Zhang", ((TextView) first.findViewById(R.id.rankitem_name_id)).getText().toString());
		assertEquals("Li", ((TextView) mine.findViewById(R.id.rankitem_name_id)).getText().toString());
		// Row 0 carries the rank_no1 image.
		assertEquals(R.drawable.rank_no1, shadowOf(((android.widget.ImageView) first.findViewById(R.id.rank_img_no))
				.getDrawable()).getCreatedFromResId());
		// Only row 1, equal to num_myself, gets the target background, as RankSimpleAdapter
		// chooses it.
		assertEquals(R.drawable.rank_bg, background(first.findViewById(R.id.framelayout_back)));
		assertEquals(R.drawable.rank_bg_target, background(mine.findViewById(R.id.framelayout_back)));
	}

	/** What a faulty server does with request n of a connection, whose head it has read. */
	private interface Answer {
		/**
		 * n counts requests from 0 within one connection; c is passed so an answer can close or
		 * reset it.
		 */
		void answer(int n, String head, InputStream in, OutputStream out, Socket c) throws IOException;
	}

	/** When the faulty server took each connection. */
	private final List<Long> connections = Collections.synchronizedList(new ArrayList<Long>());

	/** A server on the sync port that answers as a says, one connection at a time. */
	private void startFake(Answer a) throws Exception {
		fake = new ServerSocket();
		// Reusing the address lets 9300 bind right after the previous test's socket closed.
		fake.setReuseAddress(true);
		fake.bind(new InetSocketAddress("127.0.0.1", 9300));
		new Thread(() -> {
			// Serves one connection to its end before accepting the next; once tearDown closes the
			// socket, accept throws and the loop ends.
			while (!fake.isClosed()) {
				try (Socket c = fake.accept()) {
					connections.add(System.currentTimeMillis());
					String head;
					// A null head ends the request loop for this connection, and n starts again at
					// 0 on the next.
					for (int n = 0; (head = SyncServer.readHead(c.getInputStream())) != null; n++)
						a.answer(n, head, c.getInputStream(), c.getOutputStream(), c);
				} catch (Exception e) {
					// closed by the answer or by tearDown
				}
			}
		}).start();
	}

	/** Takes the connect (request 0) with the local user; a answers the later requests. */
	private void startFakeAccepting(Answer a) throws Exception {
		startFake((n, head, in, out, c) -> {
			if (n > 0) {
				a.answer(n, head, in, out, c);
			} else {
				packet(head, in, out);
				// After the echo, request 0 is answered with cmd 8194 and success 1; the refusal
				// test sends success 0 instead.
				send(out, "{\"cmd\":8194,\"success\":1}");
			}
		});
	}

	/** Echoes the head and reads the packet: its command. */
	private static int packet(String head, InputStream in, OutputStream out) throws IOException {
		// The head is echoed first; rankingRequestNotEchoedFails shows that a reply without the
		// echo fails.
		send(out, head);
		// The body's length is the head's size field, and cmd is read from the body with the same
		// digit pattern.
		return num(new String(in.readNBytes(num(head, "size")), StandardCharsets.UTF_8), "cmd");
	}

	private static void send(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The connection drops: a reset, as a lost network gives. */
	private static void reset(Socket c) throws IOException {
		// Linger on with a timeout of 0 makes close send a TCP reset instead of an orderly
		// shutdown.
		c.setSoLinger(true, 0);
		c.close();
	}

	/** A server that accepts the connect, then announces 40 chars of ranking and sends 2. */
	private final List<String> answers = new ArrayList<String>();

	/**
	 * The ranking head announces size 40, but only the 2 chars of [] follow; the app's one-char
	 * reply after its next head goes into answers.
	 */
	private void startShortRankServer() throws Exception {
		startFakeAccepting((n, head, in, out, c) -> {
			packet(head, in, out);
			send(out, "{\"msg\":4096,\"size\":40}");
			SyncServer.readHead(in);
			send(out, "[]");
			answers.add(String.valueOf((char) in.read()));
		});
	}

	private static int num(String json, String key) {
		// Matches unsigned digits right after the quoted key and colon, with no spaces; a missing
		// key fails the test.
		Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(json);
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void rankingOfWrongLengthIsRefused() throws Exception {
		// No account is registered, yet startFakeAccepting accepts the connect anyway.
		startShortRankServer();
		long t0 = System.currentTimeMillis();
		startMain(true);
		menu(2);
		UserrankActivity rank = next(UserrankActivity.class);
		rank.findViewById(R.id.user_rank_flush_id).performClick();
		AppHarness.deliverServiceStarts();
		toast("刷新排行榜失败!");
		// The app answers the short body with N, and the ranking table stays empty.
		assertEquals(List.of("N"), answers);
		RankingDAO db = new RankingDAO(main);
		assertEquals(0, db.find().size());
		db.close();
	}

	@Test
	public void rankingRequestNotEchoedFails() throws Exception {
		// Every request after the connect gets a ranking head of size 1, without first echoing
		// that request's head.
		startFakeAccepting((n, head, in, out, c) -> send(out, "{\"msg\":4096,\"size\":1}"));
		startMain(true);
		menu(2);
		next(UserrankActivity.class).findViewById(R.id.user_rank_flush_id).performClick();
		AppHarness.deliverServiceStarts();
		toast("刷新排行榜失败!");
	}

	/** The server refuses the local user: the next try waits its 2 s. */
	@Test
	public void refusedConnectIsRetriedAfterAPause() throws Exception {
		// Every connect is read, echoed and answered with success 0, so the app keeps
		// reconnecting.
		startFake((n, head, in, out, c) -> {
			packet(head, in, out);
			send(out, "{\"cmd\":8194,\"success\":0}");
		});
		startMain(false);
		assertTrue(AppHarness.await(() -> connections.size() > 1));
		// At least 1900 ms between the first two connections, leaving 100 ms of slack on the 2 s
		// pause.
		assertTrue(connections.get(1) - connections.get(0) >= 1900);
		assertFalse(service.commnunicationmodule.getConnectStat());
	}

	@Test
	public void failedDownloadKeepsLocalData() throws Exception {
		startFakeAccepting((n, head, in, out, c) -> {
			packet(head, in, out);
			// The download request is read and echoed, then the connection is reset before any
			// data.
			reset(c);
		});
		startMain(true);
		addGame(at(1, 10), 30, 120, 130);
		download();
		toast("下载失败!");
		// The game added before the download keeps upload 0 and both its shots, so nothing local
		// was replaced.
		assertEquals(0, uploaded(at(1, 10)));
		InaccountDAO shots = new InaccountDAO(main);
		assertEquals(2, shots.getCount());
		shots.close();
	}

	@Test
	public void downloadFailingAtTheGamesEnds() throws Exception {
		startFakeAccepting((n, head, in, out, c) -> {
			packet(head, in, out);
			// Request 1, the first after the connect, gets an empty shot list; request 2 and every
			// later one are reset, so the failure falls on the games.
			if (n > 1) {
				reset(c);
			} else {	// no shots
				send(out, "{\"msg\":4096,\"size\":2}");
				SyncServer.readHead(in);
				send(out, "[]");
				// Consumes the app's one-char reply to the list.
				in.read();
			}
		});
		startMain(true);
		download();
		toast("下载失败!");
	}

	/** A later game's send fails: that game stays unsent, for the next backup. */
	@Test
	public void gameRefusedAfterAnotherStaysUnsent() throws Exception {
		AtomicInteger games = new AtomicInteger();
		// Every packet is echoed and answered OK, except the second one whose cmd is 0x1007, which
		// gets NO.
		startFakeAccepting((n, head, in, out, c) -> send(out,
				packet(head, in, out) == 0x1007 && games.incrementAndGet() == 2 ? "NO" : "OK"));
		startMain(true);
		addGame(at(1, 10), 30, 120, 130);
		addGame(at(2, 10), 20, 90);
		backUp("备份失败!");
		// The newer game is sent first and stays marked; the older one keeps 0 for the next
		// backup.
		assertEquals(1, uploaded(at(2, 10)));
		assertEquals(0, uploaded(at(1, 10)));
	}

	/** MainActivity's dialog for a newer version */
	private static boolean downloadOffered() {
		// Every dialog shown during the test is scanned, so the offer counts even after it was
		// dismissed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "检测到最新版本,是否下载?".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}

	@Test
	public void newerVersionOffersDownload() throws Exception {
		startServer();
		// A version the app treats as newer brings both the start-up dialog and, in settings, a
		// toast that includes the version.
		server.setVersion("1.2.1");
		startMain(false);
		assertTrue(AppHarness.await(SyncServiceTest::downloadOffered));
		menu(3);
		MoreMain more = next(MoreMain.class);
		item((ListView) more.findViewById(R.id.listview_info), 1);
		toast("发现有新版本:1.2.1");
	}

	@Test
	public void sameVersionIsLatest() throws Exception {
		startServer();
		server.setVersion("1.2.0");
		startMain(false);
		menu(3);
		MoreMain more = next(MoreMain.class);
		item((ListView) more.findViewById(R.id.listview_info), 1);
		toast("已是最新版本!");
		assertFalse(downloadOffered());
	}

	@Test
	public void updateCheckWithoutServerFails() {
		startMain(false);
		menu(3);
		MoreMain more = next(MoreMain.class);
		item((ListView) more.findViewById(R.id.listview_info), 1);
		toast("检查更新失败!");
		// The last dialog shown during the check must be closed once the check fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutConnectionEveryExchangeIsRefused() {
		// Without a network, each action fails before any server contact, so no server runs.
		AppHarness.networkOff();
		startMain(false);
		// At first run the menu is closed, so one click opens it; later steps use menu().
		main.findViewById(R.id.menutid).performClick();
		main.findViewById(R.id.menu_backup_id).performClick();
		AppHarness.deliverServiceStarts();
		toast("备份失败!");
		// showedToast searches every toast, since the network warning comes before 备份失败!.
		assertTrue(ShadowToast.showedToast("请检查网络连接状态"));

		menu(2);
		UserrankActivity rank = next(UserrankActivity.class);
		rank.findViewById(R.id.user_rank_flush_id).performClick();
		AppHarness.deliverServiceStarts();
		toast("请检查网络连接状态");

		MoreMain more = download();
		toast("下载失败!");
		item((ListView) more.findViewById(R.id.listview_info), 1);
		// The update check's message ends with !, unlike the ranking's.
		toast("请检查网络连接状态!");
	}
}
