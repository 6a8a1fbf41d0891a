/*
 * Shows the summary of one finished game, which arrives as the "games" extra of the launching
 * Intent. onCreate first runs initView, which binds the views and loads the game and the current
 * user. It then runs gradeAndLevel, computer and OnEventControl in that order, since all three
 * read what initView stored. Those steps fill the grade lines, the forehand and backhand counts,
 * the averages from the stroke records inside the game's time span, the duration, the maxima, the
 * avatar and the chart. The share button saves the screen below the share area's top as a PNG on
 * external storage and offers it through a chooser.
 */
package com.zalsaria.gamedata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.Tb_index;
import com.zalsaria.moreactivity.MoreMain;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GameDataShow extends Activity {

	private Context context = null;
	private TextView tvShow = null;
	/**
	 * The game taken from the Intent; gradeAndLevel, computer, OnEventControl and share all read
	 * it.
	 */
	private Tb_games mGames = null;
	private Button ret = null;
	private MyChart chart = null;

	/**
	 * The user row found by MainActivity.email; it may be null, and each later step checks for
	 * that in its own way.
	 */
	private Tb_user userinfo = null;
	private LinearLayout layoutShare = null;

	private TextView tvGrade2 = null;
	private TextView tvGrade = null;
	private Button btnShare = null;

	private TextView tvCount = null;
	private TextView tvCountF = null;
	private TextView tvCountB = null;

	private TextView tvHours = null;
	private TextView tvMinuter = null;
	private TextView tvKaluli = null;

	private TextView tvSpeed = null;
	private TextView tvStrength = null;
	private TextView tvMaxSpeed = null;
	private TextView tvMaxStrength = null;
	
	private Tencent mTencent = null;
	private ImageView mImageViewUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_data);
		context = this;
		initView();

		gradeAndLevel();
		computer();

		OnEventControl();
	}

	private void initView() {
		ret = (Button) findViewById(R.id.games_show_ret);
		Intent intent = getIntent();
		mGames = (Tb_games) intent.getExtras().get("games");

		chart = (MyChart) findViewById(R.id.myChart1);

		tvGrade2 = (TextView) findViewById(R.id.tv_grade_id2);
		tvGrade = (TextView) findViewById(R.id.tv_grade_id);
		btnShare = (Button) findViewById(R.id.btn_share_id);

		tvCount = (TextView) findViewById(R.id.count_id);
		tvCountF = (TextView) findViewById(R.id.count_f_id);
		tvCountB = (TextView) findViewById(R.id.count_b_id);

		tvHours = (TextView) findViewById(R.id.games_hour_id);
		tvMinuter = (TextView) findViewById(R.id.games_minuter_id);
		tvKaluli = (TextView) findViewById(R.id.game_kaluli_id);
		tvSpeed = (TextView) findViewById(R.id.average_speed_id);
		tvStrength = (TextView) findViewById(R.id.average_strength_id);
		tvMaxSpeed = (TextView) findViewById(R.id.games_max_speed);
		tvMaxStrength = (TextView) findViewById(R.id.games_max_strength);

		layoutShare = (LinearLayout) findViewById(R.id.layout_share_id);

		mImageViewUser = (ImageView) findViewById(R.id.image_user_ID);
		
		// 获得用户信息
		UserDAO userdao = new UserDAO(context);
		// The user is looked up by the static email on MainActivity, and the DAO is closed right
		// away because only the returned row is kept.
		userinfo = userdao.find(MainActivity.email);
		userdao.close();
	}

	/**
	 * Fills the two grade lines from the game's grade through a level banded as 0 or less, 1–2,
	 * 3–4, 5–7, 8–10, 11–14, 15–19, 20–25 and above 25, each band with its own title. The first
	 * line has the same format in every band. Example: grade 30 gives level 10, which lands in the
	 * 8–10 band.
	 */
	private void gradeAndLevel() {
		String strTemp = "";
		String strTemp2 = "";
		// A missing user leaves the grade lines empty; OnEventControl's toast tells of it.
		if (userinfo == null) {
			Log.w("userinfo == null", "userinfo");
			return;
		}
		if(mGames == null){
			Log.w("mGames == null", "mGames");
		}
		// Level is grade divided by 3 with integer truncation, e.g. grade 14 gives level 4. The
		// game is used even when the null check above fires, so a missing game ends in an
		// exception here.
		userinfo.level = mGames.getGrade() / 3;
		// The level is stored only on the in-memory user object; nothing in this class saves it.
		if (userinfo.level < 5) {
			if (userinfo.level <= 0) {
				strTemp2 = "活力π评分:" + mGames.getGrade() + "'"
						+ " lv:" + userinfo.level + " 恭喜" + userinfo.username;
				strTemp = "你已是羽坛菜鸟,再不努力菜鸟就被吃了哦!";
			} else if (userinfo.level <= 2) {
				strTemp2 = "活力π评分:" + mGames.getGrade() + "'"
						+ " lv:" + userinfo.level + " 恭喜" + userinfo.username;
				strTemp = "你已是羽坛少侠,多在江湖磨练成大侠吧!";
			} else if (userinfo.level <= 4) {
				strTemp2 = "活力π评分:" + mGames.getGrade() + "'"
						+ " lv:" + userinfo.level + " 恭喜" + userinfo.username;
				strTemp = "你已是羽坛大侠,大侠行走江湖上榜了啊!";
			}

		} else if (userinfo.level < 15) {
			if (userinfo.level <= 7) {
				strTemp2 = "活力π评分:" + mGames.getGrade() + "'"
						+ " lv:" + userinfo.level + " 恭喜" + userinfo.username;
				strTemp = "你已是羽坛屠夫,虐人下手要低调哦!";
			} else if (userinfo.level <= 10) {
				strTemp2 = "活力π评分:" + mGames.getGrade() + "'"
						+ " lv:" + userinfo.level + " 恭喜" + userinfo.username;
				strTemp = "你已是羽坛名将,在虐和被虐中总那么安静!";
			} else if (userinfo.level <= 14) {
				strTemp2 = "活力π评分:" + mGames.getGrade() + "'"
						+ " lv:" + userinfo.level + " 恭喜" + userinfo.username;
				strTemp = "你已是羽坛领袖,全球推广羽球运动就靠你了!";
			}
		} else if (userinfo.level >= 15) {
			if (userinfo.level <= 19) {
				strTemp2 = "活力π评分:" + mGames.getGrade() + "'"
						+ " lv:" + userinfo.level + " 恭喜" + userinfo.username;
				strTemp = "你已是羽坛巨星,未来一定属于你,你会红哦!";
			} else if (userinfo.level <= 25) {
				strTemp2 = "活力π评分:" + mGames.getGrade() + "'"
						+ " lv:" + userinfo.level + " 恭喜" + userinfo.username;
				strTemp = "你已是羽坛天王,拉风带弟子开培训班吧,噢耶!";
			} else {
				strTemp2 = "活力π评分:" + mGames.getGrade() + "'"
						+ " lv:" + userinfo.level + " 恭喜" + userinfo.username;
				strTemp = "你已是羽坛传奇,地球已没人能阻止你了,求虐!";
			}
		}
		tvGrade2.setText(strTemp2);
		tvGrade.setText(strTemp);
	}

	/**
	 * Counts strokes and averages speed and power over the records the DAO returns for the game's
	 * start-to-end span. It then writes those figures plus the avatar, duration and the game's own
	 * totals into the views.
	 */
	private void computer() {
		int averageSpeed = 0;
		int averageStrength = 0;
		int countF = 0;
		int countB = 0;
		InaccountDAO controlDAO = new InaccountDAO(context);
		List<Tb_index> listIndex = controlDAO.getGameData(mGames.getStartTime(),
				mGames.getEndTime());
		// 求正反手次数,平均速度,平均力度
		for (Tb_index tempIndex : listIndex) {
			// 次数
			if (userinfo == null || userinfo.gethand().equalsIgnoreCase("右手")) {
				// For a right-handed user (or a missing one) a value of 2 counts as backhand; for
				// anyone else a value of 1 does, so the same sensor code is read as the mirror hand.
				if (tempIndex.getFore_back_hand() == 2) {
					countB++;
				} else {
					countF++;
				}
			} else {
				if (tempIndex.getFore_back_hand() == 1) {
					countB++;
				} else {
					countF++;
				}
			}
			// Sums are ints and the division truncates, so speeds 3, 4 and 4 sum to 11 and average
			// 3.
			averageSpeed += tempIndex.getspeed();
			averageStrength += tempIndex.getpower();
		}

		// The size check prevents division by zero; an empty list shows zero counts and zero
		// averages.
		if (listIndex.size() > 0) {
			averageSpeed /= listIndex.size();
			averageStrength /= listIndex.size();
		}

		tvCountF.setText(String.valueOf(countF));
		tvCountB.setText(String.valueOf(countB));
		tvCount.setText(String.valueOf(countF + countB));

		// The same user is looked up again only for the avatar bytes; a missing user or a missing
		// image falls back to the default head background.
		UserDAO mUserDAO = new UserDAO(context);
		Tb_user mTb_user = mUserDAO.find(MainActivity.email);
		if (mTb_user != null) {
			if (mTb_user.image != null) {
				Bitmap photo = BitmapFactory.decodeByteArray(mTb_user.image, 0,
						mTb_user.image.length);
				mImageViewUser.setImageBitmap(photo);
			} else {
				mImageViewUser.setBackgroundResource(R.drawable.head_pic_back_2);
			}
		} else {
			mImageViewUser.setBackgroundResource(R.drawable.head_pic_back_2);
		}
		mUserDAO.close();
		
		// The span gives whole hours and the minutes left over, in any time zone. Example: a
		// 90-minute game gives 1 hour and 30 minutes.
		long tempTime = mGames.getEndTime() - mGames.getStartTime();

		// Whole hours are cast to int, and minutes keep only the remainder past the full hours.
		tvHours.setText(String.valueOf((int) (tempTime / 3600000)));
		tvMinuter.setText("" + tempTime / 60000 % 60);
		tvKaluli.setText("" + mGames.getKaluli());

		tvSpeed.setText(String.valueOf(averageSpeed));
		tvStrength
				.setText(String.valueOf(averageStrength));

		tvMaxSpeed.setText("" + mGames.getMaxSpeed());
		tvMaxStrength.setText("" + mGames.getMaxStrength());
		
		// controlDAO is closed last, after its list has been fully read.
		controlDAO.close();
	}

	/**
	 * Without a user the chart is never given the game. A right-handed user gets false as the
	 * chart flag, and anyone else gets true.
	 */
	private void OnEventControl() {
		if (userinfo == null) {
			Toast.makeText(context, "数据库出错", 1000).show();
		} else {
			if (userinfo.gethand().equalsIgnoreCase("右手")) {
				chart.setValue(mGames, false);
			} else {
				chart.setValue(mGames, true);
			}
		}
		ret.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				GameDataShow.this.finish();
			}

		});

		btnShare.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// Sharing starts only when MoreMain.isNetworkConnected reports a connection;
				// otherwise a toast is shown.
				if (!MoreMain.isNetworkConnected(context)) {
					Toast.makeText(context, "未连接移动网络", 1000).show();
				} else {
					share();
				}
			}

		});
	}

	/**
	 * Captures the decor view, crops off the rows above the share area, saves the result as a PNG
	 * named by the current time and sends its file Uri through a chooser.
	 */
	private void share() {
		// 截屏分享的功能
		Intent intent = new Intent(Intent.ACTION_SEND);
		// 最关键的：类型。此处要分享图片出去，类型应该是image。
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The crop start is the share layout's top within its parent plus the visible frame's top.
		// Example: frame top 50 and layout top 120 start the crop at row 170.
		int shareHeight = layoutShare.getTop() + frame.top;

		// 日期输出的格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss",
				Locale.US);

		/*
		 * getExternalStorageState
		 * //这个函数有个判断外部存储器是否可用的功能。由此直接返回值得到SDCARD是否存在
		 */

		// 选是否开始截屏
		String status = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state stops the
		// share with a toast.
		if (!status.equals("mounted")) {
			Toast.makeText(context, "请未识别sdcard卡", 2000).show();
		} else {
			// 初始化路径
			File myPictureDir = new File("/sdcard/www.sportapp.example");
			if (!myPictureDir.exists()) {// 创建截屏路径
				// mkdir creates only the last directory level.
				myPictureDir.mkdir();
			}
			// 截屏路径，按日期形成一个文件名作为存储图片
			String picpath = "/sdcard/www.sportapp.example/"
					+ sdf.format(new Date()) + ".png";
			// 执行截屏动作
			View view = getWindow().getDecorView();
			// The drawing cache must be enabled and built before getDrawingCache returns the
			// rendered window.
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
			try {
				// The picture is written and closed before the chooser starts; a file that cannot
				// be written shares nothing.
				FileOutputStream out = new FileOutputStream(picpath);
				// 裁掉分享区域以上的状态栏和标题栏部分
				bitmap = Bitmap.createBitmap(bitmap, 0, shareHeight,
						bitmap.getWidth(), bitmap.getHeight() - shareHeight);
				// Quality 100 is passed, which PNG ignores because it is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(picpath)));

			// The new-task flag is set on the share Intent before it is wrapped in the chooser.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
			// The saved path is shown only after the chooser has been started.
			Toast.makeText(context, "保存路径为：" + picpath, 2000).show();
		}
	}

}
