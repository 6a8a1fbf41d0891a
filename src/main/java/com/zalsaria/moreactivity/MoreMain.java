/*
 * Runs the app's settings screen: it shows the signed-in user's profile and stats, and lets the
 * user toggle speech prompts, display effects and racket options, pick a play style, set an avatar
 * and check for a newer version. onCreate fills the views first, then starts three background
 * jobs: a looper thread that turns update-check results into prompts, and two one-shot threads
 * that send Bluetooth read commands to the racket. Messages posted to the static handlers
 * devSetHandler and updata_Handler refresh the seek bar, the switch and the style row, and
 * mHandler reports update-check and download outcomes. Settings shared with other screens live in
 * MainActivity's static fields and in SharedPreferences.
 */
package com.zalsaria.moreactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsaria.appservice.SyncService;
import com.zalsaria.dao.GamesDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.CommunicationClass;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.Racket_Config;
import com.zalsaria.holypi.SlidingMenu;
import com.zalsaria.matchpage.Matchpage;
import com.zalsaria.uipage.MoretimesPager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class MoreMain extends Activity {
    public static int flag_sound = 1;

    /**
     * Worker with its own Looper that receives the GOUPDATA or NOUPDATA verdict from the update
     * check. It forwards ISOLD or ISNEW to mHandler so the progress dialog closes and a toast
     * appears. For GOUPDATA it also offers to open the download page in a browser.
     */
    public class UpdateThread implements Runnable {
	/**
	 * Handler bound to this thread's Looper. It stays null until run() has executed, so senders
	 * must not use it before the thread has started up.
	 */
	private Handler mHandlerchild;

	@Override
	public void run() {
	    // prepare() has to come before the Handler is built, because a no-argument Handler binds
	    // to the Looper of the thread that creates it.
	    Looper.prepare();
	    mHandlerchild = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    if (msg.what == GOUPDATA) {
			Message msg2 = new Message();
			msg2.what = ISOLD;
			mHandler.sendMessage(msg2);
			// 发生版本更新
			AlertDialog updialog = new AlertDialog.Builder(
			    MoreMain.this).setTitle("更新").setCancelable(true)
			    .setIcon(android.R.drawable.ic_dialog_info)
			    .setMessage("检测到最新版本,是否下载?")
			    .setPositiveButton("下载",
				new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(
					DialogInterface dialog,
					int which) {
					String url = "http://www.vendor.example/down_view.aspx?Id=55";
					Uri uri = Uri.parse(url);
					Intent viewIntent = new Intent(
					    "android.intent.action.VIEW", uri);
					startActivity(viewIntent);
					dialog.cancel();
				    }
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(
					DialogInterface dialog,
					int which) {
					dialog.cancel();

				    }
				}).create();
			updialog.setCanceledOnTouchOutside(true);
			updialog.show();
		    } else if (msg.what == NOUPDATA) {
			Message msg2 = new Message();
			msg2.what = ISNEW;
			mHandler.sendMessage(msg2);
		    }
		}
	    };
	    // Blocks here and handles messages until the Looper is quit in onDestroy.
	    Looper.loop();
	}
    }

    private UpdateThread updatethread;

    /**
     * 通知处理
     */
    public static final int MSG_UPDATA_CONFIG = 0x01;
    public static final int DEVICESET = 0x3000;
    public static final int SETUSERINFO = 0x2000;
    static final int USERUPDATA = 0x20000;
    static final int UPDATASTYLE = 0x20001;
    /**
     * Holds the application context rather than the Activity, so toasts and preference reads
     * through this static field do not keep the screen alive.
     */
    public static Context context = null;
    String strStyle = null;

    Button btn_back = null;
    Button btn_setting = null;
    ImageView view_head = null;
    ImageView view_head_back = null;
    TextView txt_name = null;
    TextView txt_pro = null;
    TextView txt_maxspeed = null;
    TextView txt_maxpower = null;
    TextView txt_sumcalorie = null;
    ImageButton soundButton = null;
    ImageView konhui_onoff = null;
    ImageView TeXiaobtn = null;
    boolean bTeXiao = true;

    SeekBar seekbar_rakect = null;
    ListView listview_info = null;
    SimpleAdapter adapter = null;
    List<Map<String, Object>> listShowData;
    Tb_user mTb_user = null;
    UserDAO mUserDAO = null;

    /**
     * Holds the racket's settings from the last message to devSetHandler. The switch and seek-bar
     * handlers change it before clicked() sends it.
     */
    devSet_Config_Data config = new devSet_Config_Data();

    SharedPreferences sp = null;

    /**
     * Static so other classes can post a devSet_Config_Data to this screen. It is replaced each
     * time onCreate runs.
     */
    public static Handler devSetHandler = null;
    public static MoreMain moremain = null;
    public static Handler updata_Handler = null;
    /**
     * Keeps the last Racket_Config read back or edited. The style dialog changes only its tap
     * moment offset and sends the whole object again.
     */
    public static Racket_Config temp_racket_config = new Racket_Config();
    public Handler mHandler = null;

    static final int ISNEW = 0x10000;
    static final int ISOLD = 0x10001;
    static final int GOUPDATA = 0x10002;
    static final int NOUPDATA = 0x10003;
    public static final int DWONLOAD_FALSE = 0x10004;
    public static final int DWONLOAD_SECCESS = 0x10005;
    static final int CHECK_FALSE = 0x10006;

    private ProgressDialog mProgress;
    private String newVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
	super.onCreate(savedInstanceState);
	setContentView(R.layout.more_main);
	// The order here matters: initUI binds the views that updata_user_view writes to, and
	// add_Event attaches listeners to those same views.
	context = this.getApplicationContext();
	moremain = this;
	mUserDAO = new UserDAO(context);
	initUI();
	updata_user_view();
	add_Event();

    }

    @Override
    protected void onDestroy() {
	if (SlidingMenu._this != null) {
	    Message msg = new Message();
	    msg.what = SlidingMenu.MY_MSG_UPDATE_MENU;
	    SlidingMenu._this.mHandle.sendMessage(msg);
	}
	// The update thread's looper ends with the screen that started it.
	if (updatethread.mHandlerchild != null)
	    updatethread.mHandlerchild.getLooper().quit();
	super.onDestroy();
    }

    private void initUI() {
	btn_back = (Button) findViewById(R.id.retbtn);
	btn_setting = (Button) findViewById(R.id.btn_setting);
	view_head = (ImageView) findViewById(R.id.view_head);
	view_head_back = (ImageView) findViewById(R.id.view_head_back);
	txt_name = (TextView) findViewById(R.id.txt_name);
	txt_pro = (TextView) findViewById(R.id.txt_pro);
	txt_maxspeed = (TextView) findViewById(R.id.txt_maxspeed);
	txt_maxpower = (TextView) findViewById(R.id.txt_maxpower);
	txt_sumcalorie = (TextView) findViewById(R.id.txt_sumcalorie);
	soundButton = (ImageButton) findViewById(R.id.sound_onoff);
	konhui_onoff = (ImageView) findViewById(R.id.konghui);
	TeXiaobtn = (ImageView) findViewById(R.id.texiao_onoff);
	seekbar_rakect = (SeekBar) findViewById(R.id.seekBar1);
	listview_info = (ListView) findViewById(R.id.listview_info);

	// strStyle must be set before getData runs, because getData copies it into the fourth row.
	strStyle = "当前类型:" + getStyle();
	listShowData = getData();
	adapter = new SimpleAdapter(this, listShowData, R.layout.morelistitem,
	    new String[] { "listtitle", "display_next", "updatetext" }, new int[] {
		R.id.listtitle, R.id.display_next, R.id.updatetext });
	listview_info.setAdapter(adapter);

	// 更新
	mProgress = new ProgressDialog(this);
	mProgress.setProgress(0);
	mProgress.setCancelable(true);

	// 特效开关
	Boolean bTemp1 = MainActivity.shareConfing.getBoolean(
	    "SpeedStrengthRunning", true);
	Boolean bTemp2 = MainActivity.shareConfing.getBoolean(
	    "CurveShowRunning", true);
	Boolean bTemp3 = MainActivity.shareConfing
	    .getBoolean("MatchpageRunning", true);
	if (bTemp1 && bTemp2 && bTemp3) {
	    bTeXiao = true;
	    TeXiaobtn.setBackgroundResource(R.drawable.btn_on);
	} else {
	    bTeXiao = false;
	    TeXiaobtn.setBackgroundResource(R.drawable.btn_off);
	}
	// Started here so that mHandlerchild is normally ready before the user can ask for an update
	// check.
	updatethread = new UpdateThread();
	new Thread(updatethread).start();

	// The sound icon shows on when at least one of the first three speech prompts is enabled.
	if (MainActivity.speech_flags[0] | MainActivity.speech_flags[1]
	    | MainActivity.speech_flags[2])
	    soundButton.setBackgroundResource(R.drawable.sounds_on);
	else
	    soundButton.setBackgroundResource(R.drawable.sounds_off);

	devSetHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {

		Log.w("Device_Set", "Msg--OK");
		config = (devSet_Config_Data) msg.obj;
		Toast.makeText(context, "正在配置中！", Toast.LENGTH_SHORT).show();
		// Turns the stored value into a seek-bar position as 240 - (value - 60), which equals 300
		// - value. For example, a stored value of 100 gives position 200. clicked() applies the
		// inverse.
		int seeklen = config.flag_progress;
		seeklen -= 60;
		seeklen = 240 - seeklen;
		seekbar_rakect.setProgress(seeklen);
		if (config.flag_konghui == 0)
		    konhui_onoff.setBackgroundResource(R.drawable.btn_off);
		else
		    konhui_onoff.setBackgroundResource(R.drawable.btn_on);

	    }

	};
	// The read goes out once devSetHandler is there to take the racket's answer.
	// 启动线程读取参数
	new Thread() {
	    public void run() {
		MainActivity.mBlueteeth.send_cmd(CommunicationClass.HexA4, 0);
	    }
	}.start();
	mHandler = new Handler() {
	    @Override
	    @SuppressLint("ShowToast")
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		case ISNEW:
		    mProgress.dismiss();
		    Toast.makeText(context, "已是最新版本!", 2000).show();
		    break;
		case ISOLD:
		    mProgress.dismiss();
		    Toast.makeText(context, "发现有新版本:" + newVersion, 2000)
			.show();
		    break;
		case CHECK_FALSE:
		    mProgress.dismiss();
		    Toast.makeText(context, "检查更新失败!", 2000).show();
		    break;
		case DWONLOAD_FALSE:
		    mProgress.dismiss();
		    Toast.makeText(MoreMain.context, "下载失败!", 2000).show();
		    break;
		// Rebuilds the summary stats from every game stored for the current email address. Max
		// speed and max strength are the highest values found, and calories are the sum. For
		// example, games with max speeds 80 and 120 and calories 30 and 45 give 120 and 75.
		case DWONLOAD_SECCESS:
		    mProgress.dismiss();
		    Toast.makeText(MoreMain.context, "下载完成!", 2000).show();
		    GamesDAO games = new GamesDAO(MoreMain.context);
		    List<Tb_games> listGames = games.find(MainActivity.email);
		    games.close();
		    if (listGames != null) {
			int max_speed = 0;
			int max_strength = 0;
			int sum_kaluli = 0;
			for (int i = 0; i < listGames.size(); i++) {
			    Tb_games tb_game = listGames.get(i);
			    if (max_speed < tb_game.getMaxSpeed())
				max_speed = tb_game.getMaxSpeed();
			    if (max_strength < tb_game.getMaxStrength())
				max_strength = tb_game.getMaxStrength();
			    sum_kaluli += tb_game.getKaluli();
			}
			// The "BT" preferences are where updata_user_view reads these three totals from, so
			// they are written before the view is refreshed.
			SharedPreferences sp = context.getSharedPreferences(
			    "BT", 0);
			sp.edit().putInt("maxV", max_speed).commit();
			sp.edit().putInt("maxF", max_strength).commit();
			sp.edit().putInt("sumCal", sum_kaluli).commit();
			updata_user_view();
		    }
		    break;
		}
		super.handleMessage(msg);
	    }
	};

	// Static entry point through which a read-back Racket_Config, a profile change or a style
	// change updates this screen. Every branch changes views, so messages must arrive on the main
	// thread.
	updata_Handler = new Handler() {
	    @Override
	    @SuppressLint("ShowToast")
	    public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPDATA_CONFIG:
		    temp_racket_config = (Racket_Config) msg.obj;
		    // Maps the racket's tap moment offset to a style index: 5 is 0, 6 is 1, 7 is 2. Any
		    // other value leaves STYLE_FLOAG as it was.
		    if (temp_racket_config.getTap_moment_offset() == 6) {
			MainActivity.STYLE_FLOAG = 1;
		    } else if (temp_racket_config.getTap_moment_offset() == 5) {
			MainActivity.STYLE_FLOAG = 0;
		    } else if (temp_racket_config.getTap_moment_offset() == 7) {
			MainActivity.STYLE_FLOAG = 2;
		    }

		    strStyle = "当前类型:" + getStyle();
		    Map<String, Object> map2 = new HashMap<String, Object>();
		    map2.put("listtitle", "选择类型");
		    map2.put("updatetext", strStyle);
		    // Index 3 is the style row built by getData. A new map replaces it, and the adapter is
		    // told to redraw.
		    listShowData.set(3, map2);
		    adapter.notifyDataSetChanged();
		    Toast.makeText(context, "读回成功！", Toast.LENGTH_SHORT).show();
		    break;
		case USERUPDATA:
		    updata_user_view();
		    break;
		case UPDATASTYLE:
		    strStyle = "当前类型:" + getStyle();
		    Map<String, Object> map = new HashMap<String, Object>();
		    map.put("listtitle", "选择类型");
		    map.put("updatetext", strStyle);
		    listShowData.set(3, map);
		    adapter.notifyDataSetChanged();
		    break;
		default:
		    break;
		}
		super.handleMessage(msg);
	    }
	};

	// Sent only after updata_Handler exists, because that handler is where a Racket_Config arrives
	// under MSG_UPDATA_CONFIG.
	new Thread() {
	    public void run() {
		MainActivity.mBlueteeth.send_cmd(CommunicationClass.HexA7, 0);
	    }
	}.start();
    }

    private void add_Event() {
	// 返回键
	btn_back.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	// 设置个人信息

	btn_setting.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Wraps the loaded user record in a Serializable so it can travel in the Intent bundle to
		// the edit screen.
		UserInfoData temp_user = new UserInfoData();
		temp_user.setValue(mTb_user);

		Intent intent = new Intent();
		intent.setClass(MoreMain.this, SetUserActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("setkey", temp_user);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

	    }
	});

	soundButton.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Goes through the Activity's managed dialogs, so onCreateDialog builds the speech dialog
		// and the framework keeps it for this id.
		showDialog(MainActivity.DIALOG_SPEECH);
	    }
	});

	TeXiaobtn.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// All three preference flags and Matchpage.bOnOff are always written together, which keeps
		// them matching the rule used in initUI.
		if (bTeXiao) {
		    bTeXiao = false;
		    TeXiaobtn.setBackgroundResource(R.drawable.btn_off);
		    MainActivity.shareConfing.edit()
			.putBoolean("SpeedStrengthRunning", false).commit();
		    MainActivity.shareConfing.edit()
			.putBoolean("CurveShowRunning", false).commit();
		    MainActivity.shareConfing.edit()
			.putBoolean("MatchpageRunning", false).commit();
		    Matchpage.bOnOff = false;
		} else {
		    bTeXiao = true;
		    TeXiaobtn.setBackgroundResource(R.drawable.btn_on);
		    MainActivity.shareConfing.edit()
			.putBoolean("SpeedStrengthRunning", true).commit();
		    MainActivity.shareConfing.edit()
			.putBoolean("CurveShowRunning", true).commit();
		    MainActivity.shareConfing.edit()
			.putBoolean("MatchpageRunning", true).commit();
		    Matchpage.bOnOff = true;
		}
	    }
	});

	konhui_onoff.setOnClickListener(new Button.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {

		// Flips the flag between 0 and 1, then clicked() sends it together with the current
		// seek-bar value.
		if (config.flag_konghui == 0) {
		    config.flag_konghui = 1;
		    konhui_onoff.setBackgroundResource(R.drawable.btn_on);
		} else {
		    config.flag_konghui = 0;
		    konhui_onoff.setBackgroundResource(R.drawable.btn_off);
		}
		clicked();
	    }

	});

	seekbar_rakect.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {

		// The setting is sent once, when the user lets go of the bar, rather than on every change
		// of progress.
		clicked();
	    }

	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {

	    }

	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
		seekbar_rakect.getProgress();
	    }
	});

	view_head.setOnClickListener(new Button.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		showDialog();
	    }
	});

	listview_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
		long arg3) {
		// Positions 0 to 4 follow the row order built in getData.
		if (position == 0) { // 意见反馈
		    Intent intent = new Intent();
		    intent.setClass(MoreMain.this, FeedBackActivity.class);
		    startActivity(intent);
		} else if (position == 1) {
		    // 更新版本
		    if (!isNetworkConnected(context)) {
			Toast.makeText(context, "请检查网络连接状态!", 2000).show();
		    } else {
			mProgress.setMessage("检查更新中");
			mProgress.show();
			new Thread(new Runnable() {
			    @Override
			    public void run() {
				// The reply is compared as a whole string with getVersion(). Equal means up to
				// date. A different reply of exactly five characters, such as "1.0.3" against
				// "1.0.2", counts as a newer version. Error texts from posturl are longer than
				// five characters and so lead to CHECK_FALSE.
				newVersion = posturl("http://" + context.getString(R.string.ip_Address) + ":53456/myapp/index.jsp");
				// If the user has cancelled the progress dialog, the result is dropped and no
				// message is sent.
				if (mProgress.isShowing()) {
				    Log.w("new Verstion", newVersion);
				    Log.w("old Verstion", getVersion());
				    if (newVersion.compareTo(getVersion()) == 0) {
					Log.w("old Verstion", "相等");
					Message msg = new Message();
					msg.what = NOUPDATA;
					updatethread.mHandlerchild
					    .sendMessage(msg);
				    } else {
					if (newVersion.length() == 5) {
					    Log.w("old Verstion", "不相等");
					    Message msg = new Message();
					    msg.what = GOUPDATA;
					    updatethread.mHandlerchild
						.sendMessage(msg);
					} else {
					    // No answer, or none that reads as a version
					    mHandler.sendEmptyMessage(CHECK_FALSE);
					}
				    }
				}
			    }
			}).start();
		    }
		} else if (position == 2) { // 关于我们
		    Intent intent = new Intent();
		    intent.setClass(MoreMain.this, AboutHolipiActivity.class);
		    startActivity(intent);
		} else if (3 == position) {
		    // 选择类型
		    showDialog(MainActivity.DIALOG_STYLE);
		} else if (4 == position) { // 下载数据
		    // The progress dialog stays up until mHandler receives DWONLOAD_SECCESS or
		    // DWONLOAD_FALSE.
		    mProgress.setMessage("正在下载数据...");
		    mProgress.show();
		    // The command extra tells SyncService which job to run. The row text warns that
		    // downloading clears the local data.
		    MainActivity.serviceIntent.putExtra("SyncServiceCMD",
			SyncService.SYNC_CMD_DOWNDATA);
		    // 启动服务下载数据
		    MainActivity.main_act.startService(MainActivity.serviceIntent);
		} else if (5 == position) { // 球拍设置
		    Intent intent = new Intent();
		    intent.setClass(MoreMain.this, RacketSetting.class);
		    startActivity(intent);
		}
	    }
	});

    }

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog = null;
	switch (id) {
	case MainActivity.DIALOG_SPEECH:
	    // While statistics are running, no dialog is built and the toast explains why. Because
	    // nothing is kept for this id, the next tap tries again.
	    if (MoretimesPager.is_startStatistics)
		Toast.makeText(context, "请结束比赛再设置", 2000).show();
	    else {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.sounds_on);
		builder.setTitle("选择提示语音");
		builder.setMultiChoiceItems(MainActivity.items,
		    MainActivity.speech_flags,
		    new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
			    int which, boolean isChecked) {
			    MainActivity.speech_flags[which] = isChecked;
			    SharedPreferences.Editor editor = MainActivity.shareConfing.edit();
			    // Every flag is rewritten under the keys speech_flags0, speech_flags1 and so on,
			    // not only the one that changed.
			    for (int i = 0; i < MainActivity.speech_flags.length; i++) {
				editor.putBoolean("speech_flags" + i,
				    MainActivity.speech_flags[i]);
				editor.commit();
			    }
			    if (MainActivity.speech_flags[0]
				| MainActivity.speech_flags[1]
				| MainActivity.speech_flags[2])
				soundButton
				    .setBackgroundResource(R.drawable.sounds_on);
			    else
				soundButton
				    .setBackgroundResource(R.drawable.sounds_off);
			}
		    });
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
	    }
	    break;
	case MainActivity.DIALOG_STYLE:
	    AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
	    builder2.setTitle("选择你的运动类型:");
	    builder2.setSingleChoiceItems(MainActivity.styleItems,
		MainActivity.STYLE_FLOAG,
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			// The chosen index is stored straight away. The racket is told through
			// send_racket_config, and the style row is refreshed through UPDATASTYLE whether or
			// not the send succeeded.
			MainActivity.STYLE_FLOAG = which;
			switch (which) {
			case 0:
			    temp_racket_config.setTap_moment_offset(5);
			    if (!MainActivity.mBlueteeth.send_racket_config(CommunicationClass.HexA7,
				temp_racket_config))
				Toast.makeText(context, "未连接！",
				    Toast.LENGTH_SHORT).show();
			    Message msg = new Message();
			    msg.what = UPDATASTYLE;
			    updata_Handler.sendMessage(msg);
			    break;
			case 1:
			    temp_racket_config.setTap_moment_offset(6);
			    if (!MainActivity.mBlueteeth.send_racket_config(CommunicationClass.HexA7,
				temp_racket_config))
				Toast.makeText(context, "未连接！",
				    Toast.LENGTH_SHORT).show();
			    Message msg2 = new Message();
			    msg2.what = UPDATASTYLE;
			    updata_Handler.sendMessage(msg2);
			    break;
			case 2:
			    temp_racket_config.setTap_moment_offset(7);
			    if (!MainActivity.mBlueteeth.send_racket_config(CommunicationClass.HexA7,
				temp_racket_config))
				Toast.makeText(context, "未连接！",
				    Toast.LENGTH_SHORT).show();
			    Message msg3 = new Message();
			    msg3.what = UPDATASTYLE;
			    updata_Handler.sendMessage(msg3);
			    break;
			}
		    }
		});
	    dialog = builder2.create();
	    dialog.setCanceledOnTouchOutside(true);
	    break;
	}
	return dialog;
    }

    /**
     * Reloads the user by MainActivity.email. It refreshes the name, the sex and hand line, the
     * three totals from "BT" preferences (each 0 if missing) and the avatar. If no user is found,
     * nothing changes, including the menu notice.
     */
    public void updata_user_view() {
	mTb_user = mUserDAO.find(MainActivity.email);
	if (mTb_user != null) {
	    txt_name.setText(mTb_user.getusername());

	    txt_pro.setText(mTb_user.getsex() + " | " + mTb_user.gethand());

	    sp = context.getSharedPreferences("BT", Context.MODE_PRIVATE);
	    int maxV = sp.getInt("maxV", 0);
	    txt_maxspeed.setText(maxV + "");

	    int maxF = sp.getInt("maxF", 0);
	    txt_maxpower.setText(maxF + "");

	    int sumCal = sp.getInt("sumCal", 0);
	    txt_sumcalorie.setText(sumCal + "");
	    if (mTb_user.image != null) {
		// The stored avatar is the PNG bytes that getImageToView writes.
		Bitmap photo = BitmapFactory.decodeByteArray(mTb_user.image, 0,
		    mTb_user.image.length);
		view_head.setImageBitmap(photo);
	    }
	    view_head_back.setBackgroundResource(R.drawable.head_back);

	    // 通知主界面
	    if (SlidingMenu._this != null) {
		Message msg = new Message();
		msg.what = SlidingMenu.MY_MSG_UPDATE_MENU;
		SlidingMenu._this.mHandle.sendMessage(msg);
	    }
	}
    }

    /**
     * Converts the seek-bar position back to the racket value as 240 - progress + 60. For example,
     * position 200 gives 100, which matches the conversion in devSetHandler.
     */
    public void clicked() {
	int len = seekbar_rakect.getProgress();
	len = 240 - len + 60;
	config.flag_progress = len;

	Log.w("Device_Set", "" + config.flag_konghui);
	Log.w("Device_Set", "" + config.flag_progress);

	// send_config returns false when the racket is not connected, and the user sees a toast. The
	// local config keeps its new values either way.
	if (!MainActivity.mBlueteeth.send_config(config.flag_konghui, config.flag_progress))
	    Toast.makeText(context, "未连接！", Toast.LENGTH_SHORT).show();
    }

    private String[] items = new String[] { "选择本地图片", "拍照" };

    /* 头像名称 */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /* 请求码 */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    /**
     * Offers a gallery pick or a camera shot. Both results come back to onActivityResult and go
     * into the crop step.
     */
    private void showDialog() {
	AlertDialog dlg = new AlertDialog.Builder(this)
	    .setTitle("设置头像")
	    .setItems(items, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    switch (which) {
		    case 0:
			Intent intentFromGallery = new Intent();
			// 设置文件类型
			intentFromGallery.setType("image/*");
			intentFromGallery
			    .setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery,
			    IMAGE_REQUEST_CODE);
			break;
		    case 1:
			Intent intentFromCapture = new Intent(
			    MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (Tools.hasSdcard()) {
			    intentFromCapture.putExtra(
				MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Environment
				    .getExternalStorageDirectory(),
				    IMAGE_FILE_NAME)));
			}
			startActivityForResult(intentFromCapture,
			    CAMERA_REQUEST_CODE);
			break;
		    }
		}
	    })
	    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		}
	    }).create();
	dlg.setCanceledOnTouchOutside(true);
	dlg.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// 结果码不等于取消时候
	if (resultCode != RESULT_CANCELED) {
	    switch (requestCode) {
	    case IMAGE_REQUEST_CODE:
		// A gallery result carries the chosen image's Uri, which is passed on to be cropped.
		startPhotoZoom(data.getData());
		break;
	    case CAMERA_REQUEST_CODE:
		if (Tools.hasSdcard()) {
		    File tempFile = new File(
			Environment.getExternalStorageDirectory()
			    + "/" + IMAGE_FILE_NAME);
		    startPhotoZoom(Uri.fromFile(tempFile));
		} else {
		    Toast.makeText(context, "未找到存储卡，无法存储照片！", 1).show();
		}
		break;
	    // The crop step returns its bitmap in the "data" extra, because startPhotoZoom asks for
	    // return-data.
	    case RESULT_REQUEST_CODE:
		if (data != null) {
		    getImageToView(data);
		}
		break;
	    }
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks for a square crop scaled to 320 by 320 pixels. The result comes back under
     * RESULT_REQUEST_CODE.
     */
    public void startPhotoZoom(Uri uri) {
	Intent intent = new Intent("com.android.camera.action.CROP");
	intent.setDataAndType(uri, "image/*");// 设置要裁剪的图片
	intent.putExtra("crop", "true");// 设置裁切
	intent.putExtra("aspectX", 1);// 裁切的宽比例
	intent.putExtra("aspectY", 1);// 裁切的高比例
	intent.putExtra("outputX", 320);// 裁切后输出图片的宽
	intent.putExtra("outputY", 320);// 裁切后输出图片的高
	intent.putExtra("return-data", true);// 是否将数据保留在Bitmap中返回
	startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    Bitmap photo = null;

    /**
     * Shows the cropped bitmap, saves it as PNG bytes in the user record and marks in preferences
     * that an avatar has been set.
     */
    private void getImageToView(Intent data) {
	Bundle extras = data.getExtras();
	if (extras != null) {
	    photo = extras.getParcelable("data");
	    view_head.setImageDrawable(new BitmapDrawable(photo));
	    view_head_back.setBackgroundResource(R.drawable.head_back);

	    // 保存到数据库
	    Tb_user tempuser = mUserDAO.find(MainActivity.email);
	    // Sized for uncompressed 4-byte pixels so the buffer should not need to grow. A 320 by 320
	    // crop gives 409600 bytes.
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(photo.getWidth() * photo.getHeight() * 4);
	    photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
	    byte[] imagedata2 = baos.toByteArray();
	    // If the user record cannot be found, the image is shown but not stored.
	    if (tempuser != null) {
		tempuser.setimage(imagedata2);
		mUserDAO.replace(tempuser);
	    }

	    // 记录已设置过头像
	    SharedPreferences setting = getSharedPreferences("firstCommit.ini",
		0);
	    boolean bPhotoface = setting.getBoolean("photoface", false);
	    if (!bPhotoface)
		setting.edit().putBoolean("photoface", true).commit();
	}
    }

    /**
     * Builds the rows in the order that the item click handler relies on: feedback, update check,
     * about, style, download. The style row is at index 3, which updata_Handler replaces.
     */
    private List<Map<String, Object>> getData() {
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("listtitle", "意见反馈");
	map.put("display_next", R.drawable.next);
	list.add(map);
	map = new HashMap<String, Object>();
	map.put("listtitle", "检查更新");
	map.put("updatetext", "当前版本  v" + getVersion());
	list.add(map);
	map = new HashMap<String, Object>();
	map.put("listtitle", "关于我们");
	map.put("display_next", R.drawable.next);
	list.add(map);
	map = new HashMap<String, Object>();
	map.put("listtitle", "选择类型");
	map.put("updatetext", strStyle);
	list.add(map);

	map = new HashMap<String, Object>();
	map.put("listtitle", "下载数据");
	map.put("updatetext", "注:下载会清空本地数据");
	list.add(map);

	// 此项未加入列表
	map = new HashMap<String, Object>();
	map.put("listtitle", "球拍设置");
	map.put("display_next", R.drawable.next);

	return list;
    }

    /**
     * 读取程序版本
     */
    public String getVersion() {
	// Returns the installed package's versionName. If the lookup fails it returns "未知", which then
	// never matches a server version.
	String versionName = null;
	try {
	    PackageManager manager = MoreMain.this.getPackageManager();
	    PackageInfo info = manager.getPackageInfo(
		MoreMain.this.getPackageName(), 0);
	    versionName = info.versionName;
	} catch (Exception e) {
	    e.printStackTrace();
	    versionName = "未知";
	}
	return versionName;
    }

    /**
     * 获取当前类型名称
     */
    public String getStyle() {
	// Maps STYLE_FLOAG values 0, 1 and 2 to the three level names. Any other value shows "***".
	String s = "***";
	switch (MainActivity.STYLE_FLOAG) {
	case 0:
	    s = "初级";
	    break;
	case 1:
	    s = "中级";
	    break;
	case 2:
	    s = "高级";
	    break;
	}
	return s;
    }

    /**
     * Returns false for a null context or when there is no active network. Otherwise it reports
     * whether the active network is available.
     */
    public static boolean isNetworkConnected(Context context) {
	if (context != null) {
	    ConnectivityManager mConnectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mNetworkInfo = mConnectivityManager
		.getActiveNetworkInfo();
	    if (mNetworkInfo != null) {
		return mNetworkInfo.isAvailable();
	    }
	}
	return false;
    }

    /**
     * Posts to the URL and returns the response body with its lines joined without separators. If
     * the connection fails, it returns an error text that includes the exception. If reading
     * fails, it returns the "Fail to convert net stream!" text.
     */
    public static String posturl(String url) {
	InputStream is;
	BufferedReader reader;
	String result;
	try {
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	    HttpResponse response = httpclient.execute(httppost);
	    HttpEntity entity = response.getEntity();
	    is = entity.getContent();
	    // Set as the fallback before reading starts, so a failed read returns this text instead of
	    // part of the body.
	    result = "Fail to convert net stream!";
	} catch (Exception e) {
	    result = "Fail to establish http connection!" + e.toString();
	    return result;
	}

	// 读取结果
	try {
	    reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
		sb.append(line);
	    }
	    is.close();
	    result = sb.toString();
	} catch (Exception e) {
	    // 读取失败时返回转换失败提示
	} finally {
	    // A read that failed part-way still lets go of the connection.
	    try {
		is.close();
	    } catch (IOException e) {
	    }
	}
	return result;
    }

    @Override
    public void finish() {
	super.finish();
	// Because this is an override of finish(), the slide-out animation runs for every way this
	// screen closes, the back button included.
	overridePendingTransition(android.R.anim.fade_in,
	    R.anim.slide_right_out); // 退出动画，渐显渐隐
    }
}
