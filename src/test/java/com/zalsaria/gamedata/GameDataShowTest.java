/*
 * Builds GameDataShow from an intent carrying one game and checks what it derives from the
 * database and MainActivity.email. Those are the chart's high-shot counts per hand, the error
 * toast for a missing user, and the grade lines. Each case writes a user with UserDAO, sets the
 * static email, then reads views or the chart's private fields.
 */
package com.zalsaria.gamedata;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.Tb_index;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameDataShowTest {
	private static GameDataShow show(Tb_games g) {
		return Robolectric.buildActivity(GameDataShow.class,
				new Intent(AppHarness.app(), GameDataShow.class).putExtra("games", g)).setup().get();
	}

	/** The chart's high-shot bars (types 1 and 2) for a user of the given hand: forehand, backhand. */
	private static String highShots(String hand) {
		// replace overwrites the previous call's user, so each call sees only its own hand.
		Tb_user u = new Tb_user();
		u.setemail("li@163.com");
		u.setusername("Li");
		u.sethand(hand);
		UserDAO dao = new UserDAO(AppHarness.app());
		dao.replace(u);
		dao.close();
		MainActivity.email = "li@163.com";
		MyChart chart = (MyChart) show(new Tb_games(1, 1000000L, 1010000L, 150, 90, 30, 300, "li@163.com", 0))
				.findViewById(R.id.myChart1);
		// Reads the chart's private counters directly, joined as forehand then backhand.
		return ReflectionHelpers.getField(chart, "fKousha") + " " + ReflectionHelpers.getField(chart, "bKousha");
	}

	@Test
	public void chartCountsBackhandHighShotsForEitherHand() {
		InaccountDAO shots = new InaccountDAO(AppHarness.app());
		// Every pairing of type 1 or 2 with hand code 1 or 2 appears once, at 1 s steps inside the
		// game's span.
		int[][] typeAndHand = { { 1, 1 }, { 1, 2 }, { 2, 1 }, { 2, 2 } };
		for (int i = 0; i < typeAndHand.length; i++) {
			Tb_index t = new Tb_index();
			t.setid(i + 1);
			t.setlongtime(1000000L + 1000 * (i + 1));
			t.setshot_type(typeAndHand[i][0]);
			t.setFore_back_hand(typeAndHand[i][1]);
			shots.add(t);
		}
		shots.close();
		// hand code 2 is the right hand's backhand and the left hand's forehand
		assertEquals("2 2", highShots("右手"));
		assertEquals("2 2", highShots("左手"));
	}

	@Test
	public void missingUserShowsTheErrorToast() {
		MainActivity.email = "nobody@163.com";
		GameDataShow a = show(new Tb_games(1, 1000000L, 1010000L, 150, 90, 30, 300, "nobody@163.com", 0));
		// The toast appears, yet the screen still shows the game's own figures, such as max speed
		// 150.
		assertEquals("数据库出错", ShadowToast.getTextOfLatestToast());
		assertEquals("150", ((TextView) a.findViewById(R.id.games_max_speed)).getText().toString());
	}

	@Test
	public void levelTextFollowsGradeOverThree() {
		Tb_user u = new Tb_user();
		u.setemail("li@163.com");
		u.setusername("Li");
		UserDAO dao = new UserDAO(AppHarness.app());
		dao.replace(u);
		dao.close();
		MainActivity.email = "li@163.com";
		// grade, level (grade / 3), title: both ends of every level band
		Object[][] cases = { { 2, 0, "菜鸟" }, { 3, 1, "少侠" }, { 8, 2, "少侠" }, { 9, 3, "大侠" }, { 14, 4, "大侠" },
				{ 15, 5, "屠夫" }, { 23, 7, "屠夫" }, { 24, 8, "名将" }, { 32, 10, "名将" }, { 33, 11, "领袖" },
				{ 44, 14, "领袖" }, { 45, 15, "巨星" }, { 59, 19, "巨星" }, { 60, 20, "天王" }, { 77, 25, "天王" },
				{ 78, 26, "传奇" } };
		// The level is grade / 3 with integer division: 23 / 3 = 7 keeps 屠夫, 24 / 3 = 8 starts 名将.
		// Each pair of cases is the lowest and highest grade of one title.
		for (Object[] c : cases) {
			int grade = (Integer) c[0];
			// The game lasts 5400000 ms, 90 minutes; only the grade changes between cases.
			Tb_games g = new Tb_games(1, 1000000L, 1000000L + 5400000L, 150, 90, grade, 300, "li@163.com", 0);
			GameDataShow a = Robolectric.buildActivity(GameDataShow.class,
					new Intent(AppHarness.app(), GameDataShow.class).putExtra("games", g)).setup().get();
			String line = ((TextView) a.findViewById(R.id.tv_grade_id)).getText().toString();
			assertTrue(grade + ": " + line, line.startsWith("你已是羽坛" + c[2] + ","));
			// The second line joins the grade, the level and the user's name in fixed text.
			assertEquals("活力π评分:" + grade + "' lv:" + c[1] + " 恭喜Li",
					((TextView) a.findViewById(R.id.tv_grade_id2)).getText().toString());
		}
	}
}
