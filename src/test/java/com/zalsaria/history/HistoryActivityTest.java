/*
 * Robolectric test that reaches the history screen as a user does: it opens the main screen's
 * sliding menu, taps the first item, and builds the HistoryActivity from the captured intent.
 * Games are inserted through GamesDAO between two visits, so the second visit must build a fresh
 * HistoryActivity to list them. The list is then checked for filtering by the signed-up email,
 * newest-first order and row text, and a row tap is followed into GameDataShow. Finally the return
 * button is shown to finish the screen.
 */
package com.zalsaria.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.GamesDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.gamedata.GameDataShow;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	/**
	 * Assigned by the test so tearDown can destroy the main screen; a test that never sets it
	 * makes tearDown throw NullPointerException.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		AppHarness.stopService();
	}

	/** Sliding menu item 0 (历史数据), as the user taps it, and the screen it starts. */
	private HistoryActivity openHistory(MainActivity m) {
		ListView items = (ListView) m.findViewById(R.id.list_menu_id);
		// performItemClick needs a row view, so row 0 is built from the adapter; position and id 0
		// select the first menu entry.
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), i.getComponent().getClassName());
		// setup() takes the screen through create, start and resume before it is returned.
		return Robolectric.buildActivity(HistoryActivity.class, i).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsUsersGamesNewestFirstAndOpensOne() {
		AppHarness.hostActivityGroups();
		AppHarness.networkOff();
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		main = AppHarness.startMain();
		MainActivity m = main.get();
		// Opens the sliding menu before its item is tapped, as a user would.
		m.findViewById(R.id.menutid).performClick();

		// no games yet: an empty list
		HistoryActivity h = openHistory(m);
		assertEquals(0, ((ListView) h.findViewById(R.id.games_list)).getAdapter().getCount());

		// Base time in ms; the games below start at t, t plus 2 h (7200000), t plus 1 day
		// (86400000) and t plus 25 h (90000000), each lasting 10 minutes (600000).
		long t = 1400000000000L;
		GamesDAO dao = new GamesDAO(m);
		dao.insert(new Tb_games(0, t + 7200000, t + 7800000, 120, 80, 12, 40, "li@163.com", 0));
		dao.insert(new Tb_games(0, t + 86400000, t + 87000000, 130, 85, 14, 50, "li@163.com", 0));
		dao.insert(new Tb_games(0, t, t + 600000, 110, 75, 10, 30, "li@163.com", 0));
		// The newest game belongs to another email; the count of 3 below shows it is left out.
		dao.insert(new Tb_games(0, t + 90000000, t + 90600000, 199, 99, 30, 90, "other@163.com", 0));
		dao.close();

		h = openHistory(m);
		ListView list = (ListView) h.findViewById(R.id.games_list);
		assertEquals(3, list.getAdapter().getCount());
		// Start times t plus 1 day, t plus 2 h and t carry speeds 130, 120 and 110; since they
		// were inserted in another order, only sorting yields this order.
		int[] speeds = { 130, 120, 110 };
		for (int i = 0; i < 3; i++) {
			assertEquals("最大速度:" + speeds[i], text(list.getAdapter().getView(i, null, list), R.id.max_speed_id));
		}
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is the t plus 1 day game; its time text is its start time to the minute in the
		// default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t + 86400000)), text(row, R.id.time_text_id));
		assertEquals("最大力度:85", text(row, R.id.max_strength_id));
		assertEquals("评分:14", text(row, R.id.grade_id));
		assertEquals("卡路里:50", text(row, R.id.count_kaluli_id));

		list.performItemClick(row, 0, 0);
		Intent show = shadowOf(h).getNextStartedActivity();
		assertEquals(GameDataShow.class.getName(), show.getComponent().getClassName());
		// The tapped row's Tb_games travels as the serializable extra "games"; end time t plus
		// 87000000 proves it is the row-0 game.
		assertEquals(t + 87000000, ((Tb_games) show.getSerializableExtra("games")).getEndTime());
		GameDataShow g = Robolectric.buildActivity(GameDataShow.class, show).setup().get();
		assertEquals("130", ((TextView) g.findViewById(R.id.games_max_speed)).getText().toString());
		assertEquals("50", ((TextView) g.findViewById(R.id.game_kaluli_id)).getText().toString());

		// The return button finishes the history screen.
		h.findViewById(R.id.rt_history_id).performClick();
		assertTrue(h.isFinishing());
	}
}
