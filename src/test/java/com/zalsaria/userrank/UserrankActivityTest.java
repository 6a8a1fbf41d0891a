package com.zalsaria.userrank;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaria.AppHarness;
import com.zalsaria.dao.RankingDAO;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.net.RankedData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserrankActivityTest {
	private ActivityController<MainActivity> main;

	@After
	public void tearDown() {
		main.pause().stop().destroy();
		AppHarness.stopService();
	}

	private static int res(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void storedRankingListedWithMedalsAndOwnRowMarked() {
		AppHarness.hostActivityGroups();
		AppHarness.networkOff();
		AppHarness.firstSetup("Li", "li@163.com", "secret1");
		main = AppHarness.startMain();
		MainActivity m = main.get();

		// 16 rankings stored as the refresh stores them; the user's own is the fifth
		List<RankedData> ranks = new ArrayList<RankedData>();
		for (int i = 0; i < 16; i++) {
			RankedData r = new RankedData();
			r.setUser_email(i == 4 ? "li@163.com" : "p" + i + "@163.com");
			r.setUser_name(i == 4 ? "Li" : "P" + i);
			r.setCounts(500 - i);
			r.setMax_speed(300 - i);
			r.setKaluli(900 - i);
			r.setRanked(i);
			ranks.add(r);
		}
		RankingDAO dao = new RankingDAO(m);
		dao.insert(ranks);
		dao.close();
		UserrankActivity.num_myself = -1;

		m.findViewById(R.id.menutid).performClick();
		ListView items = (ListView) m.findViewById(R.id.list_menu_id);
		items.performItemClick(items.getAdapter().getView(2, null, items), 2, 2);
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(UserrankActivity.class.getName(), i.getComponent().getClassName());
		UserrankActivity a = Robolectric.buildActivity(UserrankActivity.class, i).setup().get();

		ListView list = (ListView) a.findViewById(R.id.rank_list_id);
		assertEquals(15, list.getAdapter().getCount());
		int[] medals = { R.drawable.rank_no1, R.drawable.rank_no2, R.drawable.rank_no3 };
		View row = null;
		for (int n = 0; n < 15; n++) {
			row = list.getAdapter().getView(n, row, list);	// each row reuses the one before, as the list does
			assertEquals(n == 4 ? "Li" : "P" + n, ((TextView) row.findViewById(R.id.rankitem_name_id)).getText().toString());
			assertEquals("" + (300 - n), ((TextView) row.findViewById(R.id.rankitem_speed_id)).getText().toString());
			assertEquals(n < 3 ? medals[n] : 0, res(((ImageView) row.findViewById(R.id.rank_img_no)).getDrawable()));
			assertEquals(n < 3 ? "" : "" + (n + 1), ((TextView) row.findViewById(R.id.rank_txt_no)).getText().toString());
			assertEquals("row " + n, n == 4 ? R.drawable.rank_bg_target : R.drawable.rank_bg,
					res(row.findViewById(R.id.framelayout_back).getBackground()));
		}
	}
}
