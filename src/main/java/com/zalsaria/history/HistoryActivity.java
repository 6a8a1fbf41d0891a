/*
 * Lists the current user's games, newest first, and opens a detail screen for the tapped one.
 * onCreate loads the games for MainActivity.email through GamesDAO and sorts them by start time.
 * It then turns each game into a row map of formatted text and binds the rows with a
 * SimpleAdapter. A tap passes the matching Tb_games object to GameDataShow as the serializable
 * extra "games"; the back button only finishes.
 */
package com.zalsaria.history;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalsaria.dao.GamesDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.gamedata.GameDataShow;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史数据: 当前用户的比赛列表(最新的在前), 点一项查看该场比赛
 */
public class HistoryActivity extends Activity {
	private Context context = null;
	private ListView lvGames = null;
	private Button btnBack = null;
	private List<Tb_games> listGames = null;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_data_activity);
		context = this;

		lvGames = (ListView) findViewById(R.id.games_list);
		btnBack = (Button) findViewById(R.id.rt_history_id);

		GamesDAO games = new GamesDAO(context);
		listGames = games.find(MainActivity.email);
		games.close();
		//按开始时间倒序
		Collections.sort(listGames, new Comparator<Tb_games>() {
			@Override
			public int compare(Tb_games g1, Tb_games g2) {
				// Putting g2 first reverses the order, so a game starting at 2000 sorts ahead of
				// one starting at 1000.
				return Long.compare(g2.getStartTime(), g1.getStartTime());
			}
		});

		// Start times go to Date as epoch milliseconds and are shown to the minute in the device's
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<Map<String, Object>> listShowData = new ArrayList<Map<String, Object>>();
		for (Tb_games game : listGames) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("time", sdf.format(new Date(game.getStartTime())));
			map.put("max_speed", "最大速度:" + game.getMaxSpeed());
			map.put("max_strength", "最大力度:" + game.getMaxStrength());
			map.put("grade", "评分:" + game.getGrade());
			map.put("kaluli", "卡路里:" + game.getKaluli());
			listShowData.add(map);
		}
		// Each key in the from-array fills the view id at the same index in the to-array, so the
		// two arrays must stay in step.
		lvGames.setAdapter(new SimpleAdapter(context, listShowData, R.layout.games_list_item,
				new String[] { "time", "max_speed", "max_strength", "grade", "kaluli" },
				new int[] { R.id.time_text_id, R.id.max_speed_id, R.id.max_strength_id, R.id.grade_id, R.id.count_kaluli_id }));

		lvGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(HistoryActivity.this, GameDataShow.class);
				Bundle bundle = new Bundle();
				// The position can index listGames directly because the rows were built from the
				// same list after sorting, so row i shows game i.
				bundle.putSerializable("games", listGames.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
