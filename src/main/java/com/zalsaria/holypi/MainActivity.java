/*
 * Runs the app's main screen. It hosts two embedded activities as swipeable pages, owns the shared
 * Bluetooth link, and routes data from that link to the screens and to voice playback. Bluetooth
 * and worker threads post message codes to mHandler, which updates the connection label and
 * forwards work to the static handlers of SinglePager, MoretimesPager, RotaryArm and MyPlaySounds.
 * Background threads start in onCreate: auto-connect, the update check and periodic upload. They
 * share static state (mBlueteeth, is_RotaryArm, serviceIntent, email) and all stop looping once
 * onDestroy sets bExit.
 */
package com.zalsaria.holypi;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velraria.mysounds.MyPlayData;
import com.velraria.mysounds.MyPlaySounds;
import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.moreactivity.MoreMain;
import com.zalsaria.myrotaryarm.RotaryArm;
import com.zalsaria.net.ParamCommunication;
import com.zalsaria.uipage.MoretimesPager;
import com.zalsaria.uipage.SinglePager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * As an ActivityGroup, this activity starts SinglePager and MoretimesPager through its local
 * activity manager and shows their windows inside its own pager; many fields are public static so
 * those screens and the background threads can reach them.
 */
public class MainActivity extends ActivityGroup {

	/**
	 * Set to this activity at the start of initUI; the handler, the DAOs and the background
	 * threads read preferences and resources through it.
	 */
	private static Context context;
	public static String password="";
	public static String email="";
	public static Tb_user mTb_user = null;
	/**
	 * Created in initUI; a null _socket is how this class tells that no device is connected, both
	 * in AutoConnect and in the handler.
	 */
	public static BltClass mBlueteeth = null;
	public static String CurrentVersion="";
    public static SharedPreferences shareConfing=null;	
	public static Intent serviceIntent=null;
	/**
	 * Written by the worker threads started for the rotary-arm messages and read on the main
	 * thread in MY_MSG_SEND_DATA, where it decides whether received data goes to RotaryArm or to
	 * SinglePager.
	 */
	public static boolean is_RotaryArm=false;
	public static SlidingMenu mslidingmenu=null;
	/**
	 * Lets the AutoUpdate thread call startService on the live activity.
	 */
	public static MainActivity main_act=null;
	public static int STYLE_FLOAG=0;
	
	private Thread AutoThread=null;
	/**
	 * Set to false in onCreate and true in onDestroy; every background loop here checks it before
	 * and between its sleeps.
	 */
	private volatile Boolean bExit=false;	
	
	/**
	 * Codes 0x1000 to 0x100B are handled by mHandler, except REQUEST_CONNECT_DEVICE and
	 * REQUEST_PICKUP_DATA, which serve as an activity request code and a sync-service command;
	 * PLAY_MSG goes to the MyPlaySounds thread handler.
	 */
	public static final int MY_MSG_SYNCHRO = 0x1000;//数据同步命令
	public static final int MY_MSG_BLUE_BROKEN = 0x1001;//蓝牙连接断开
	public static final int MY_MSG_SEND_DATA = 0x1002;//蓝牙接收数据
	public static final int REQUEST_CONNECT_DEVICE = 0x1003;//连接设置页面标识
	public static final int REQUEST_PICKUP_DATA  = 0x1004;//上传数据
	public static final int MY_MSG_BLUE_CONNECTED = 0x1005;//蓝牙连接成功
	public static final int MY_MSG_BLUE_CHANGED = 0x1006;//变换了蓝牙
	public static final int MY_MSG_UPDATE=0x1007;//升级
	public static final int MY_MSG_UPDATESHOW=0x1008;//升级显示
	public static final int MY_MSG_GET_VERSION=0x1009;//获取设备版本信息
	public static final int MY_MSG_START_ROTARYARM=0x100A;//设置轮臂模式命令
	public static final int MY_MSG_END_ROTARYARM=0x100B;//取消轮臂模式
	public static final int PLAY_MSG=0x100001;
	
	private AnimationController animation=null;
	/**
	 * Time of the last back press that showed the exit toast; a second press within 1000 ms of it
	 * finishes the activity.
	 */
	private long mExitTime=0;
	
	private TextView tvConnectBlueteeth=null;
	
	//左右滑动的两个page
	private LinearLayout tabLayout=null;
	private TextView tvSingleTab=null;
	private TextView tvMoreTimesTab=null;
	/**
	 * Tracks which tab is highlighted, so tapping the tab that is already selected skips the
	 * restyling and the animations.
	 */
	private boolean bIsSingleTab=true;
	private MyViewPager vpPager=null;
	private ArrayList<View> listViews=null;
	
	//更多按钮
	private ImageView ivMenuBtn=null;
	
	//播放音乐相关
	private MyPlaySounds playsouns=null;	

	
	
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MY_MSG_SYNCHRO:
			{
				
				// arg1 carries the command byte and arg2 its parameter, passed unchanged to the
				// device.
				mBlueteeth.send_cmd((byte)msg.arg1, msg.arg2);
				
			}
			break;
			case MY_MSG_BLUE_BROKEN:
			{
				// The link is cleared only when a socket exists; the label and MoretimesPager are
				// updated in both cases.
				if (mBlueteeth._socket != null)
				{
					mBlueteeth.clear();
				}
				tvConnectBlueteeth.setText("未连接");
				
				// A new Message is built because the incoming one is still being dispatched and
				// cannot be sent again.
				Message msg1 = new Message();
				msg1.what = MY_MSG_BLUE_BROKEN;
				MoretimesPager.mHandler.sendMessage(msg1);	
			}
			break;
			case MY_MSG_SEND_DATA:
			{
				// Senders must put a Tb_index in obj, or this cast throws.
				Tb_index tb_index=(Tb_index) msg.obj;
				
				// In rotary-arm mode the sample goes only to RotaryArm and nothing is announced;
				// otherwise it goes to SinglePager when that screen's handler exists, and the
				// voice announcement plays either way.
				if(is_RotaryArm&RotaryArm.mHandler!=null)
				{
					Message msg3 = new Message();
					msg3.what = RotaryArm.RECV_DATA;
					msg3.obj=tb_index;
					RotaryArm.mHandler.sendMessage(msg3);	
				}
				else
				{
					Message msg3 = new Message();
					msg3.what = SinglePager.RECV_DATA;
					msg3.obj=tb_index;
					if(SinglePager.mHandler!=null)
					{
						SinglePager.mHandler.sendMessage(msg3);	
					}

					//播放语音播报
					soundPlay(tb_index);
				}
			}
			break;
			case MY_MSG_BLUE_CONNECTED:
			{	
				tvConnectBlueteeth.setText("已连接");	
				Message msg1 = new Message();
				msg1.what = MY_MSG_BLUE_CONNECTED;
				MoretimesPager.mHandler.sendMessage(msg1);			
			}
			break;
			case MY_MSG_BLUE_CHANGED:
			{
				// This is the same "BT" preferences file that initUI loads into shareConfing.
				SharedPreferences sp = context.getSharedPreferences("BT",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				
				// The default all-ff address is the value this code stores for "no device bound",
				// so with nothing saved any real address counts as a change.
				String oldAddress=sp.getString("BindingName", "ff:ff:ff:ff:ff:ff");
				
				// The user row and the preference are rewritten only when the bound address really
				// changed; the connected state is reported in both cases.
				if(!mBlueteeth.BindingName.equalsIgnoreCase(oldAddress))
				{		
	    	 		UserDAO user = new UserDAO(context);
	    	 		// The row is looked up by the static email that initUI or the first-run setup
	    	 		// in AutoConnect filled in.
	    	 		Tb_user userinfo=user.find(email);
	    	 		userinfo.setdevice(mBlueteeth.BindingName);
	    	 		user.replace(userinfo);
	    	 		user.close();
	    	 		
	    	 		editor.putString("BindingName", mBlueteeth.BindingName); 
	    	 		editor.commit();	
				}			
				
				tvConnectBlueteeth.setText("已连接");
				Message msg1 = new Message();
				msg1.what = MY_MSG_BLUE_CONNECTED;
				MoretimesPager.mHandler.sendMessage(msg1);
			}
			break;
			case MY_MSG_UPDATE:
			{
				// Shown when ChickUpdate finds a different server version; "下载" opens the download
				// page with an ACTION_VIEW intent, and both buttons just close the dialog
				// afterwards.
				AlertDialog upDialog=new AlertDialog.Builder(MainActivity.this).
						setTitle("更新").      
						setIcon(android.R.drawable.ic_dialog_info).
						setMessage("检测到最新版本,是否下载?").     
						setPositiveButton("下载",      
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										String url ="http://downloads.example/down_view.aspx?Id=55";
										Uri uri = Uri.parse(url);
										Intent viewIntent =new Intent("android.intent.action.VIEW",uri);
										startActivity(viewIntent);
										dialog.cancel();
									}
								}).setNegativeButton("取消",      
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {																																
												dialog.cancel();
											}
										}).create();//创建对话框 
				// Tapping outside also dismisses the dialog.
				upDialog.setCanceledOnTouchOutside(true);
                upDialog.show();
			}
			break;		
			case MY_MSG_UPDATESHOW:
			{
	    		  // Posted from initUI when the stored version string differs from the installed
	    		  // one.
	    		  Dialog dialog = new MyUpdateDLG(context,R.style.MyDialog);
					dialog.show();
			}
			break;
			case MY_MSG_GET_VERSION:
			{
				// Command HexA6 with parameter 0 requests the device's version information.
				mBlueteeth.send_cmd(CommunicationClass.HexA6, 0);
			}
			break;
			case MY_MSG_START_ROTARYARM:
			{
				// Keeps retrying every 2 s until a racket config exists and the send succeeds, or
				// until this activity is destroyed.
				// is_RotaryArm flips only after a successful send, so data keeps going to
				// SinglePager until the device accepts the new config.
				new Thread(){ 
					   @Override
					public void run() { 
						   do 
						   { 
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 
						   }while(!bExit&&(RotaryArm.temp_racket_config==null||!mBlueteeth.send_racket_config(CommunicationClass.HexA7, RotaryArm.temp_racket_config))); 
						   is_RotaryArm=true;
					   } 
		      
		        }.start(); 				
			}
			break;
			case MY_MSG_END_ROTARYARM:
			{
				// Same retry loop as the start case, but it sends the stored
				// CommunicationClass.racket_config and then clears is_RotaryArm, returning data to
				// SinglePager.
				new Thread(){ 
					   @Override
					public void run() { 
						   do 
						   { 
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 
						   }while(!bExit&&(CommunicationClass.racket_config==null||!mBlueteeth.send_racket_config(CommunicationClass.HexA7, CommunicationClass.racket_config))); 
						   is_RotaryArm=false;
					   } 
		      
		        }.start(); 					
			}
			break;
			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
    	// Reset before the threads below start, since they loop only while bExit is false.
    	bExit = false;
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The calls below run in a needed order: initUI sets context, mBlueteeth and ivMenuBtn,
        // which OnEventControl and AutoConnect use, and initService assigns serviceIntent, which
        // AutoUpdate's thread reuses.
        main_act=this;
        
        //初始化程序
        initUI();
        //打开事件控制
        OnEventControl();    
        //自动连接蓝牙
        AutoConnect();
        //检查更新
        ChickUpdate();
        
        //打开服务和同步数据
        initService();
        // Its thread first touches serviceIntent after three minutes, long after initService has
        // set it.
        AutoUpdate();
    }
    
    
    
    

    
    //初始化所有UI
    private void initUI()
    {
    	// Must come first, because BltClass, the preferences and the DAOs below are all built from
    	// it.
    	context=this;
    	Common.init(this);
    	//初始化蓝牙适配器
    	mBlueteeth = new BltClass(context,mHandler);
    	// BltClass receives mHandler, so its connection events arrive as the MY_MSG_ codes handled
    	// above.
    	mBlueteeth.Create();
    	
    	//初始化MENU
		mslidingmenu= (SlidingMenu) findViewById(R.id.sliding_menu_id);
		// The sliding menu is initialised before the menu button and the menu key toggle it.
		mslidingmenu.init();
    	
    	//初始化实例对象
    	tvConnectBlueteeth = (TextView)findViewById(R.id.displayconnectid);
    	tabLayout=(LinearLayout) findViewById(R.id.tab_text_layoutid);
    	tvSingleTab=(TextView) findViewById(R.id.singletab);
    	tvMoreTimesTab=(TextView) findViewById(R.id.moretimestab);
    	//实例化动画
    	animation=new AnimationController();
    	//初始化viewpager
    	initViewPager();  
    	//初始化事件
    	tvSingleTab.setOnClickListener(new MyTabOnClickListener(0));
    	// Indices 0 and 1 match the page order that initViewPager builds.
    	tvMoreTimesTab.setOnClickListener(new MyTabOnClickListener(1));
    	
    	//获取用户数据
    	shareConfing = context.getSharedPreferences("BT",Context.MODE_PRIVATE);
    	// Reading with a default and writing back makes sure the "style" key exists, defaulting to
    	// 0.
    	int style=shareConfing.getInt("style", 0);
		shareConfing.edit().putInt("style", style).commit();
		
    	//取出之前的用户的用户名密码，并且实例化mTb_user
    	SharedPreferences setting = getSharedPreferences("firstCommit.ini", 0);
    	// A FIRST value of -1 (missing) or 0 means first-run setup has not finished; AutoConnect
    	// sets it to 1 after creating the user, and only then is the stored user restored here by
    	// email.
    	int nFirst = setting.getInt("FIRST", -1);
    	if((-1 != nFirst) && (0 != nFirst))
    	{
    		String email = setting.getString("email", "000000@mail.example");
    		UserDAO dao_user = new UserDAO(context);
    		mTb_user = dao_user.find(email);
    		dao_user.close();
    		// Password and the static email come from the database row, not from the preferences.
    		password=mTb_user.getPassword();
    		MainActivity.email=mTb_user.getemail();
    	}
    	else
    	{
	    	// The value is written only when it is false or missing, which creates the key without
	    	// changing it.
	    	boolean bPhotoInit = setting.getBoolean("photoface",false);				
	    	if(bPhotoInit == false)
	    	{
		    	setting.edit().putBoolean("photoface", false).commit();
	    	}
    	}		
		
		//取出保存在sharedPreferences里的语音播报格式
		for(int j=0;j<3;j++)
		{
			// Keys speech_flags0 to speech_flags2 override the defaults in speech_flags only when
			// they are present.
			speech_flags[j]=shareConfing.getBoolean("speech_flags"+j, speech_flags[j]);					
		}
	
		Boolean speedStrengthRunning = shareConfing.getBoolean("SpeedStrengthRunning", true);
		Boolean curveShowRunning = shareConfing.getBoolean("CurveShowRunning", true);
		Boolean matchpageRunning = shareConfing.getBoolean("MatchpageRunning", true);
			
		// Each flag is written back with its default of true, so all three keys exist after the
		// first start.
		shareConfing.edit().putBoolean("SpeedStrengthRunning", speedStrengthRunning).commit();
		shareConfing.edit().putBoolean("CurveShowRunning", curveShowRunning).commit();
		shareConfing.edit().putBoolean("MatchpageRunning", matchpageRunning).commit();	
		
		//初始化播放声音控件
		playsouns = new MyPlaySounds(context);
		// The player thread is started before OpenPlay and the volume setting, and its static
		// mThreadHandler later receives PLAY_MSG from soundPlay.
		playsouns.start();
		playsouns.OpenPlay();
		playsouns.setSoundsSize(80);
		
		//获得音量大小管理
		 audio = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE); 
		
		//检查程序升级
		String ver = shareConfing.getString("version", " ");
		// Falls back to "未知" when the package info cannot be read.
		String currentVer = getVersion();
		CurrentVersion=currentVer;
		// When the stored version differs from the installed one, for example after a new build is
		// installed, the new value is saved first so the update dialog shows only once per
		// version.
		if (!ver.equalsIgnoreCase(currentVer))
		{				
			Log.w("ver", ver);
			Log.w("currentVer", currentVer);
			shareConfing.edit().putString("version", currentVer).commit();//写入文件
			Message showMsg = new Message();
			showMsg.what=MainActivity.MY_MSG_UPDATESHOW;
			mHandler.sendMessage(showMsg);
		}	
		
		// Assigned last, so OnEventControl has to run after initUI.
		ivMenuBtn=(ImageView) findViewById(R.id.menutid);
    }

	//获取版本号
	public String getVersion() {
		// Returned unchanged if the package lookup throws.
		String version="未知";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}   
	
    private void ChickUpdate()
    {
	    // Without a network connection no check is made and no thread is started.
	    if(MoreMain.isNetworkConnected(context)) 
	    {
	    	       new Thread(new Runnable() { 
					@Override
					public void run() {    		    
			    		
						    	// The server host comes from a string resource; the call blocks
						    	// this worker thread, not the UI.
						    	String Version =MoreMain.posturl("http://"+context.getString(R.string.ip_Address)+":53456/myapp/index.jsp");
			    				// Skips posting to the handler if the activity was destroyed while
			    				// the request was running.
			    				if(!bExit)
			    				{
				    				// An update is offered only when the server string is exactly
				    				// 5 characters long and differs from the installed version,
				    				// e.g. "1.2.4" against "1.2.3"; a longer reply such as an
				    				// error page is ignored.
				    				if(Version.compareTo(getVersion())!=0 && Version.length() == 5)
				    				{
				    					Message msg = new Message();
					                	msg.what=MY_MSG_UPDATE;
					    				mHandler.sendMessage(msg);			        
				    				}
			    				}  				    	       
							} 
				        }).start(); 	             	                 
		}  
    }   
   
    private void initService()
    {
   	 //开始服务
    	serviceIntent=new Intent("com.zalsaria.appservice.syncService");
		// Host and port both come from string resources; the port string is parsed as an integer.
		ParamCommunication param=new ParamCommunication(context.getString(R.string.ip_Address), Integer.valueOf(context.getString(R.string.port)));
		// The first start asks the service to synchronise; AutoUpdate later reuses this same
		// intent with REQUEST_PICKUP_DATA.
		serviceIntent.putExtra("SyncServiceCMD", MainActivity.MY_MSG_SYNCHRO);	
		serviceIntent.putExtra("param", param);	
		startService(serviceIntent);	  
    }
    
    //初始化viewpager
    private void initViewPager()
    {    	  
    	vpPager=(MyViewPager) findViewById(R.id.vPager);
    	listViews = new ArrayList<View>();
        Intent intent_1 = new Intent(this,SinglePager.class);
        intent_1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each embedded activity returns its Window, and the decor views become pager pages 0
        // (single) and 1 (multi), the indices used by MyTabOnClickListener.
        Window singleActivity = getLocalActivityManager().startActivity("singleActivity", intent_1);
            
        Intent intent_2 = new Intent(this,MoretimesPager.class);
        intent_2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window moretimesActivity = getLocalActivityManager().startActivity("moretimesActivity", intent_2);

        listViews.add(singleActivity.getDecorView());
        listViews.add(moretimesActivity.getDecorView());

        vpPager.setAdapter(new MyPagerAdapter(listViews));
    	//滑动缓慢
    	try {
    	   // Reflection swaps ViewPager's private scroller for FixedSpeedScroller to change the
    	   // page-slide speed; if the field is not found, the exception is printed and the default
    	   // scroller stays.
    	   Field mScroller = ViewPager.class.getDeclaredField("mScroller");
    	   mScroller.setAccessible(true);
    	   FixedSpeedScroller scroller = new FixedSpeedScroller(vpPager.getContext());
    	   mScroller.set(vpPager, scroller);
    	} catch (NoSuchFieldException e) {
    		e.printStackTrace();
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	}    	
    	//设置默认页面    	
    	vpPager.setCurrentItem(0);
    }
    
	   
	//声音播放
	private void soundPlay(Tb_index tb_index)
	{
		MyPlayData param;
		Message msg = new Message();
		msg.what = PLAY_MSG;					
		
		// Drops any announcement still queued, so only the newest sample is spoken when data
		// arrives faster than playback.
		MyPlaySounds.mThreadHandler.removeMessages(PLAY_MSG);
		
		// Shot types 7 and above are announced without speed or strength (both 0); the sound id is
		// always shot_type + 2, e.g. type 3 gives id 5 with the sample's speed and power.
		if(tb_index.getshot_type()>=7)
		{
			param=new MyPlayData(0.0f, 0.0f, tb_index.getshot_type()+2);
			msg.obj=param;				
			MyPlaySounds.mThreadHandler.sendMessage(msg);
			
		}
		else
		{
			param=new MyPlayData(tb_index.getspeed(),tb_index.getpower(), tb_index.getshot_type()+2);
			msg.obj=param;
			MyPlaySounds.mThreadHandler.sendMessage(msg);	
		}
	}
	
	


	//控制事件打开
	private void OnEventControl()
	{    	
		//菜单按钮
		ivMenuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mslidingmenu.toggle();
			}
		});
	}

    
	
	
//连接设备页面返回
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
		   // Both DeviceListActivity, started on first run, and RotaryArm, started from the menu,
		   // return under REQUEST_CONNECT_DEVICE.
		   switch (requestCode) {
			
			case REQUEST_CONNECT_DEVICE:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == RESULT_OK) {
					// Get the device MAC address
					String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
					// A missing or empty address leaves the current connection as it is.
					if(address==null || address.length()==0){return;}					
					
					// On a successful connect the local records table is cleared; the handler then
					// runs the posted messages in order, first storing the new binding, then
					// requesting the device version.
					if(mBlueteeth.StartConnect(address))
					{
						Toast.makeText(getApplicationContext(), "变换设备,清空数据库...", 0).show();
						//清空记录表
						InaccountDAO inaccountinfo = new InaccountDAO(context);
		 	    		inaccountinfo.deteleAll();
		 	    		
		 	    		Message msg = new Message();
		 		        msg.what=MY_MSG_BLUE_CHANGED;
		 				mHandler.sendMessage(msg);
		 				
		 	    		inaccountinfo.close();							
					
		 	    		//获取设备版本信息
		 			    msg = new Message();
			        	msg.what=MY_MSG_GET_VERSION;
			        	mHandler.sendMessage(msg);
						
		 	    		

					}
					
				}
				break;
			}
		}

		
		
		
		
		
	//创建option菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on each open with a single item, id 0.
		menu.clear();
		menu.add(Menu.NONE, 0, 0, "设置");
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	//选择相关处理事件
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch(item.getItemId())
		{
			// Opens RotaryArm under the device-connection request code, so its result goes through
			// onActivityResult.
			case 0://点击设置菜单
			{
				Intent serverIntent = new Intent(context, RotaryArm.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			}
			return true;
			
			
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	protected void onDestroy() {
		// The link is closed before bExit is set; the loops see the flag at their next check after
		// waking.
		if(mBlueteeth!=null)
    	{
			if (mBlueteeth._socket != null)
			{
				mBlueteeth.clear();
			}
    		mBlueteeth.Close();
    	}
		bExit = true;
		
		if(serviceIntent!=null)
		{
			// Stops the sync service only if initService ever created its intent.
			stopService(serviceIntent);
		}
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}
	
	
	   // View列表
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * The page list is fixed at construction; the pager shows exactly these views.
         */
        public List<View> mListViews;
        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }
        @Override
        public void destroyItem(View container, int position, Object arg2) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }
        @Override
        public void finishUpdate(View arg0) {
        }
        @Override
        public int getCount() {
            // Always 2 here, because initViewPager adds two pages.
            return mListViews.size();
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so an identity check is enough.
            return view == object;
        }
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        } 
        @Override
        public Parcelable saveState() {
            // No state is saved, so restoreState has nothing to restore.
            return null;
        }
        @Override
        public void startUpdate(View arg0) {
        }
        
        /**
         * POSITION_NONE makes the pager recreate every page whenever notifyDataSetChanged is
         * called.
         */
        @Override
        public int getItemPosition(Object object) {
        	//数据变化时重新创建页面
            return POSITION_NONE;
        }
        
    }
   

        
    ////头部选项卡的点击事件  
    public class MyTabOnClickListener implements View.OnClickListener {
    	/**
    	 * 0 selects the single page, 1 the multi page.
    	 */
    	private int index = 0;   
    	public MyTabOnClickListener(int i) {
    	    index = i;
    	}  
    	@SuppressLint("NewApi")
		@Override  
    	public void onClick(View v) {
    		 // The pager always moves, but restyling happens only when the selection really
    		 // changes.
    		 vpPager.setCurrentItem(index);
    		 if(index==0){
        		if(!bIsSingleTab){
        			//设置布局
        			bIsSingleTab=true;
        			// The page being left fades out over 200 ms and the new page fades in over
        			// 1200 ms, both without delay.
        			tabLayout.setBackgroundResource(R.drawable.to_left);
        			tvSingleTab.setTextColor(getResources().getColor(R.color.text_color_selected));
                	tvMoreTimesTab.setTextColor(getResources().getColor(R.color.text_color_unselected));
    				//无延时启动动画
        			animation.fadeOut(listViews.get(1), 200, 0);
        			//淡入单打页面
        			animation.fadeIn(listViews.get(0), 1200, 0);
        			//切换到单打的第一个tab页面
        			if(SinglePager.vpPager2!=null){
        				// The inner pager of SinglePager is reset to its first page only if that
        				// screen has created it.
        				SinglePager.vpPager2.setCurrentItem(0);
        			}
        			
        			
        		}
        	}else if(index==1){
        		if(bIsSingleTab){
        			bIsSingleTab=false;
        			tabLayout.setBackgroundResource(R.drawable.to_right); 
        			tvSingleTab.setTextColor(getResources().getColor(R.color.text_color_unselected));
                	tvMoreTimesTab.setTextColor(getResources().getColor(R.color.text_color_selected));
        			//无延时启动动画
        			animation.fadeOut(listViews.get(0), 200, 0);
        			//淡入多打页面
        			animation.fadeIn(listViews.get(1), 1200, 0);
        		}
        	}   		
    	}    
    }   
	
     
    @SuppressWarnings("deprecation")
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        switch(keyCode) { 
        case KeyEvent.KEYCODE_MENU:
        	//MENU！ 
        	mslidingmenu.toggle();
        	break;
        case KeyEvent.KEYCODE_BACK:
        	//菜单打开时先关闭菜单，否则两次返回退出
        	if(mslidingmenu.getMenuStat()){
        		mslidingmenu.closeMenu();
        	}else{
                  // Example: a press at t=0 shows the toast and stores 0; a press at t=800 ms
                  // finishes; a press at t=1500 ms would show the toast again.
                  if((System.currentTimeMillis()-mExitTime) > 1000){  
                       Toast.makeText(this, "再按一次将退出", 0).show();                                 
                       mExitTime = System.currentTimeMillis();   
                  }else{
                       finish();  
                  }
        	}
            break;  
            
        case KeyEvent.KEYCODE_VOLUME_DOWN:
   		 // Volume keys change the music stream that voice playback uses, showing the system UI and
   		 // a feedback sound.
   		 audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,  AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);//降低音量  
        break;
   		 case KeyEvent.KEYCODE_VOLUME_UP:  
   		 audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,  AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI|AudioManager.FLAG_PLAY_SOUND);//增大音量  
   		 	break;  
        default:
        	return super.onKeyDown(keyCode, event);
        } 
        // Every key handled above is consumed; other keys go to the default handling.
        return true; 
    }
    
	/*******************************************/
	/***********自动连接蓝牙功能***************/
	/******************************************/ 
    public void AutoConnect()
    {    
    	    //循环检测连接状态
    	   new Thread(new Runnable() { 
					@Override
					public void run() { 
						Log.w("AutoConnect", "start");
						// Polls every 2 s until the activity is destroyed.
						while(!bExit)
				    	{
							// Three cases: no socket with a bound address tries to connect; no
							// socket with the all-ff address runs first-run setup; an open socket
							// just sleeps.
							if(mBlueteeth._socket == null&&!mBlueteeth.BindingName.equalsIgnoreCase("ff:ff:ff:ff:ff:ff"))
							{
				    			//启动连接
					    		if(mBlueteeth.StartConnect(mBlueteeth.BindingName))
					    		{
					    			Log.w("AutoConnect", "连接成功");
					    			// After a connect, the version request follows the connected
					    			// notice so the device is queried only once the link is up.
					    			Message msg = mHandler.obtainMessage(MY_MSG_BLUE_CONNECTED);
									mHandler.sendMessage(msg);
									
									//获取设备版本信息
					    			msg = mHandler.obtainMessage(MY_MSG_GET_VERSION);
									mHandler.sendMessage(msg);
						    	}
					    		else
					    		{
					    			// A failed attempt reports a broken link, which also clears
					    			// any leftover socket on the main thread.
					    			Message msg = mHandler.obtainMessage(MY_MSG_BLUE_BROKEN);
					    			mHandler.sendMessage(msg);
					    		}
							}
							else if(mBlueteeth._socket == null&&mBlueteeth.BindingName.equalsIgnoreCase("ff:ff:ff:ff:ff:ff"))
							{
								SharedPreferences setting = getSharedPreferences("firstCommit.ini", 0);
						    	int nFirst = setting.getInt("FIRST", -1);
						    	
						    	// FIRST is set to 1 before the user is built, so the setup runs at
						    	// most once even if this loop comes back here.
						    	if((-1 == nFirst) || (0 == nFirst))
						    	{
						    		setting.edit().putInt("FIRST", 1).commit();
						    		
						    		String username = setting.getString("firstUserName", null);
						    		boolean isMan = setting.getBoolean("isMan", false);
						    		boolean isLeft = setting.getBoolean("isLeftHand", false);
						    		// Defaults are used when the sign-up screen stored no password
						    		// or email.
						    		String password = setting.getString("password", "000000");
						    		String email = setting.getString("email", "000000@mail.example");
						    		// When no user name was stored, the screen finishes and the
						    		// loop ends, storing no user.
						    		if(username == null)
						    		{
						    			Log.w("error", "初始化错误");
						    			finish();
						    			return;
						    		}						  
						    		// The new user is built from the sign-up values and has no
						    		// device bound yet.
						    		Tb_user tb_user = new Tb_user();
			    					tb_user.setusername(username);
			    					tb_user.setPassword(password);
			    					tb_user.setemail(email);
			    					
			    					MainActivity.password=password;
			    					MainActivity.email=email;
			    					Log.w("MainActivity email", email);
			    					//保存一份
			    					if(isMan)
			    					{
			    						tb_user.setsex("男");
			    					}
			    					else
			    					{
			    						tb_user.setsex("女");
			    					}
			    					if(isLeft)
			    					{
			    						tb_user.sethand("左手");
			    					}
			    					else
			    					{
			    						tb_user.sethand("右手");
			    					}
			    					// The all-ff address marks "no device", which keeps this loop
			    					// in its second branch until a device is chosen.
			    					tb_user.setdevice("ff:ff:ff:ff:ff:ff");
			    					tb_user.setLevel(0);
			    					tb_user.setloadtime(System.currentTimeMillis());
			    					
			    					// The default avatar is stored as PNG bytes; width*height*4 is
			    					// only the initial buffer capacity.
			    					Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.head_pic_back_2);
			    					int size=photo.getWidth()*photo.getHeight()*4;
			    		 	    		ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
			    		 	    		photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
			    		 	    		tb_user.setimage(baos.toByteArray());
			    		 	    			
			    		 	    		// replace inserts the row or overwrites one with the same
			    		 	    		// key.
			    		 	    		UserDAO dao_user = new UserDAO(context);
			    		 	    		dao_user.replace(tb_user);
			    		 	    		dao_user.close();						    								    		
			    		 	    		
						    	    	//刚进入程序请求蓝牙连接
						    			
						            	Intent serverIntent = new Intent(context, DeviceListActivity.class);
						        		// Launched from this worker thread; the chosen address
						        		// comes back through onActivityResult.
						        		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);

						    		}						  						  
							}
			    	    	try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 
						}					

					} 
		        }).start(); 

		
    }

    public void AutoUpdate()
    {    
    	    //定时上传数据
    	   new Thread(new Runnable() { 
					@Override
					public void run() { 
				    	//暂停3分钟后在开始
						try {
							// The first upload happens 3 minutes after start, then one every 3
							// minutes; an interrupt during the first sleep is ignored, later ones
							// end the loop.
							Thread.sleep(180000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						} 
						   while(!bExit)
				    	{
				    		//自动开启上传数据服务
							Log.w("AutoUpdate", "自动上传数据");
		            		// This changes the shared serviceIntent in place, so the service now
		            		// receives the upload command instead of the sync command.
		            		serviceIntent.putExtra("SyncServiceCMD", MainActivity.REQUEST_PICKUP_DATA);	
		            		main_act.startService(serviceIntent);
		            		Log.w("test","testaaaaa");
	     	    	        try 
	     	    	        {
								Thread.sleep(180000);
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
								break;
							} 
						}					

					} 
		        }).start();                	
    }    
    
    /**
     * Shrinks and fades pages as they slide; position is 0 for the centred page and ±1 for a page
     * fully off to either side.
     */
    public class ViewPagerTransformer implements ViewPager.PageTransformer {
    	private static final float MIN_SCALE = 0.85f;
    	private static final float MIN_ALPHA = 0.5f;
    	@SuppressLint("NewApi")
		@Override
    	public void transformPage(View view, float position) {
    		int pageWidth = view.getWidth();
    		int pageHeight = view.getHeight();
    		if (position < -1) { // [-Infinity,-1)
    		    // This page is way off-screen to the left.
    		    view.setAlpha(0);
    		} else if (position <= 1) { // a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0
    		    // Modify the default slide transition to shrink the page as well
    		    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
    		    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
    		    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
    		    if (position < 0) {
    		        // Shifts the shrunken page back toward the centre so the gap between
    		        // neighbouring pages narrows as they scale down.
    		        view.setTranslationX(horzMargin - vertMargin / 2);
    		    } else {
    		        view.setTranslationX(-horzMargin + vertMargin / 2);
    		    }
    		    // Scale the page down (between MIN_SCALE and 1)
    		    view.setScaleX(scaleFactor);
    		    view.setScaleY(scaleFactor);
    		    // Fade the page relative to its size.
    		    view.setAlpha(MIN_ALPHA +
    		            (scaleFactor - MIN_SCALE) /
    		            (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    		} else { // (1,+Infinity]
    		    // This page is way off-screen to the right.
    		    view.setAlpha(0);
    		}
    	}
    	} 
        //声音控制 大/中/小
		public static final int DIALOG_SPEECH = 1;
		//风格控制 初级、中级、高级.
		public static final int DIALOG_STYLE = 2;	
		/**
		 * Labels for the three levels behind DIALOG_STYLE; the chosen index is stored as "style"
		 * in the "BT" preferences.
		 */
		public static  String[] styleItems = { "初级", "中级", "高级" };
		/**
		 * One flag for each of the three entries in items, in the same order; initUI overrides
		 * them from keys speech_flags0 to speech_flags2.
		 */
		public static boolean[] speech_flags={true,false,true};//语音播报显示控制
		public static String[] items = { "速度", "力度", "击球类型" };			
		/**
		 * Assigned in initUI and used only by the volume-key handling in onKeyDown.
		 */
		AudioManager audio; 
	
}
