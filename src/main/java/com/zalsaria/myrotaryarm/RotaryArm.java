/*
 * Shows one wrist-rotation measurement. On start it posts MY_MSG_START_ROTARYARM to MainActivity
 * and sends command HexA7 through MainActivity.mBlueteeth, then waits on its static mHandler. A
 * RECV_DATA message with a Tb_index of shot type 7 or less makes myRecData read gyro row 1 from
 * CommunicationClass and split it at its strongest peak into a forward half and a backward half.
 * fitting_live repairs and smooths both halves, and the joined speed series goes to the CurveShow
 * view. The tab shown (num_page, 0 to 3) follows the user's hand setting, the peak's sign and the
 * landing angle. The curve's geometry comes from marker screen positions, which are read once a
 * polling thread sees the layout has a width.
 */
package com.zalsaria.myrotaryarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.CommunicationClass;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.Racket_Config;
import com.zalsaria.holypi.Tb_index;
import com.zalsaria.uipage.CurveShow;

public class RotaryArm extends Activity {

	/**
	 * Filled only by the what == 1 branch of mHandler, which keeps the sender's object and edits
	 * it in place.
	 */
	public static Racket_Config temp_racket_config = null;
	/**
	 * Length of every static sample buffer and of the scratch array in fitting_live.
	 */
	public static final int MAX_BUF = 500;
	/**
	 * Message code handled by mHandler; its obj is cast to Tb_index, so any other object type
	 * throws.
	 */
	public static final int RECV_DATA = 0x00010002;
	Context       context;
	Button        	btn_back  = null;
	FrameLayout[] 	fralayout_tab = new FrameLayout[4];
	FrameLayout[] 	tab_target = new FrameLayout[4];
	TextView[]    	tab_big_txt = new TextView[4];
	TextView[]    	tab_small_txt = new TextView[4];
	TextView      	txt_theory = null;
	TextView      	txt_measure = null;
	LinearLayout 	linearLayout_view_curve = null;
	CurveShow     	m_curve = null;
	Drawable[] 		button_drawable = new  Drawable[4];
	UserDAO       	mUserDAO =null;
	/**
	 * Index of the first smoothed forward sample below 200, set by fitting_live; added to
	 * cpbuf_fi, it gives the turn time shown.
	 */
	int              cpbuf_i = 0;
	int              cpbuf_fi = 0;
	/**
	 * Index of the largest smoothed value, within whichever half held it; fitting_live never
	 * resets it.
	 */
	int 			 maxtrl = 0;
	/**
	 * Selected tab, 0 to 3; MyDrawTab indexes button_drawable with it, so a value outside that
	 * range throws.
	 */
	public static int        num_page;
	/**
	 * Largest smoothed sample across both halves, truncated to int and shown as the turn speed.
	 */
	int              maxrl = 0;
	Button    btn_head = null;
	TextView  txt_turnangle = null;
	TextView  txt_turntime = null;
	TextView  txt_turnspeed = null;
	
	
	/**
	 * Width in pixels of marker image 16; the polling thread in initUI loops until it is non-zero.
	 */
	int       mWidth = 0;
	/**
	 * Each point array holds the x, y pair that View.getLocationOnScreen writes.
	 */
	int[]	  pointX = null;
	int[] 	  point0 = null;
	int[]	  point4 = null;
	int[]	  point8 = null;
	int[]	  point12 = null;
	int[]	  point16 = null;
	FrameLayout mFrameLayoutX = null;
	ImageView mImgeView0 = null;
	ImageView mImgeView4 = null;
	ImageView mImgeView8 = null;
	ImageView mImgeView12 = null;
	ImageView mImgeView16 = null;
	
	LinearLayout 	linelayout_strength = null;
	TextView      	strength_18 = null;
	TextView      	strength_9 = null;
	TextView      	strength_0 = null;
	ImageView     	speed_point = null;
	TextView      	speed_txt = null;
	TextView      	speed_unit = null;
	TextView      	speed_240 = null;
	TextView      	speed_120 = null;
	TextView      	speed_0 = null;
	TextView      	time_txt = null;
	ImageView     	image0 = null;
	ImageView     	image4 = null;
	ImageView     	image8 = null;
	ImageView     	image12 = null;
	ImageView     	image16 = null;
	
	private static final int SETVLUE_UI = 65537;
	
	/**
	 * Raw gyro row 1 copied by myRecData; HALF_RL holds the samples from the peak onward and
	 * HALF_FRL the samples before it, nearest the peak first.
	 */
	public static float[]   Turn_The_Wrist_RL = new float[MAX_BUF];    //左右
	public static float[]  Turn_The_Wrist_UD = new float[MAX_BUF];     //上下
	public static float[]  Turn_The_Wrist_HALF_RL = new float[MAX_BUF];   //左右
	public static float[]  Turn_The_Wrist_HALF_FRL = new float[MAX_BUF];   //左右
	/**
	 * Joined series passed to the curve: the backward half in time order, then the forward half,
	 * each value truncated and multiplied by 10.
	 */
	public static int[] Matrix_TrunSpeed = new int[MAX_BUF];
	/**
	 * clear_buf zeroes these; myRecData does not update them and uses a local count and its i_f
	 * and i_b tallies instead.
	 */
	public static int num_buf = 0,num_half_rl = 0,num_half_frl = 0;
	/**
	 * Public and static, so code holding the class can post RECV_DATA or a what 1 Racket_Config to
	 * the open screen; onDestroy sets it to null.
	 */
	public static Handler  mHandler = null;
	
	/**
	 * Last Tb_index received with RECV_DATA; myRecData passes it on to the curve.
	 */
	Tb_index      tb_index;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rotary_arm);
		context = this;
		num_page = 0;
		mUserDAO = new UserDAO(context);
		Resources r = context.getResources();
		// MyDrawTab indexes this array by tab number, so the order here must match tabs 0 to 3.
		button_drawable[0] = r.getDrawable(R.drawable.btn_pic_inup_);
		button_drawable[1] = r.getDrawable(R.drawable.btn_pic_outup_);
		button_drawable[2] = r.getDrawable(R.drawable.btn_pic_indown_);
		button_drawable[3] = r.getDrawable(R.drawable.btn_pic_outdown_);
		
		// initUI finds the buttons and tab views that add_Event and MyDrawTab use; the width poll
		// it starts cannot finish until initCurveViews has set mImgeView16.
		initUI();
		add_Event();
		MyDrawTab(num_page);
		initCurveViews();
		initChangeCurve();
		sendMsgToOther();
	}

	/**
	 * Posts MY_MSG_START_ROTARYARM to the main activity. The back paths send MY_MSG_END_ROTARYARM when leaving.
	 */
	private void sendMsgToOther() {
		Message msg = new Message();
		msg.what = MainActivity.MY_MSG_START_ROTARYARM;
		MainActivity.main_act.mHandler.sendMessage(msg);
		
		// The command is sent on a new thread, so send_cmd runs off the UI thread.
		Thread myThread = new Thread(){

			@Override
			public void run() {
				MainActivity.mBlueteeth.send_cmd(CommunicationClass.HexA7, 0);
			}
			
		};
		myThread.start();
	}

	private void initCurveViews() {
		pointX = new int[2];
		point0 = new int[2];
		point4 = new int[2];
		point8 = new int[2];
		point12 = new int[2];
		point16 = new int[2];
	
		mFrameLayoutX = (FrameLayout)findViewById(R.id.speed_strength_id);
		mImgeView0 = (ImageView)findViewById(R.id.image0);
		mImgeView4 = (ImageView)findViewById(R.id.image4);
		mImgeView8 = (ImageView)findViewById(R.id.image8);
		mImgeView12 = (ImageView)findViewById(R.id.image12);
		mImgeView16 = (ImageView)findViewById(R.id.image16);
		
		m_curve = (CurveShow)  findViewById(R.id.curveShowid);
		
		m_curve.setIs_RotaryArm(true);
		
	}

	private void initChangeCurve() {
		
		linelayout_strength = (LinearLayout)findViewById(R.id.linelayout_strength); 
		strength_18 = (TextView)findViewById(R.id.strength_18);
		strength_9 = (TextView)findViewById(R.id.strength_9);
		strength_0 = (TextView)findViewById(R.id.strength_00);
		// The strength scale is hidden and blanked, and the speed scale is relabelled as a
		// percentage, with its labels and marker bars in the curve text colour.
		linelayout_strength.setVisibility(View.GONE);
		strength_18.setText("");
		strength_9.setText("");
		strength_0.setText("");
		mFrameLayoutX.setBackgroundColor(context.getResources().getColor(R.color.white));
		
		speed_point = (ImageView)findViewById(R.id.speed_point);
		speed_txt = (TextView)findViewById(R.id.speed_txt);
		speed_unit = (TextView)findViewById(R.id.speed_unit);
		speed_240 = (TextView)findViewById(R.id.speed_240);
		speed_120 = (TextView)findViewById(R.id.speed_120);
		speed_0 = (TextView)findViewById(R.id.speed_0);
		time_txt = (TextView)findViewById(R.id.time_txt);
		speed_point.setVisibility(View.GONE);
		speed_txt.setText("旋速");
		speed_unit.setText("%");
		speed_240.setText("100");
		speed_120.setText("50");
		time_txt.setVisibility(View.VISIBLE);
		speed_txt.setTextColor(context.getResources().getColor(R.color.curve_txt_color));
		speed_unit.setTextColor(context.getResources().getColor(R.color.curve_txt_color));
		speed_240.setTextColor(context.getResources().getColor(R.color.curve_txt_color));
		speed_120.setTextColor(context.getResources().getColor(R.color.curve_txt_color));
		speed_0.setTextColor(context.getResources().getColor(R.color.curve_txt_color));
		time_txt.setTextColor(context.getResources().getColor(R.color.curve_txt_color));
		
		image0 = (ImageView)findViewById(R.id.image0);
		image4 = (ImageView)findViewById(R.id.image4);
		image8 = (ImageView)findViewById(R.id.image8);
		image12 = (ImageView)findViewById(R.id.image12);
		image16 = (ImageView)findViewById(R.id.image16);
		image0.setBackgroundColor(context.getResources().getColor(R.color.curve_txt_color));
		image4.setBackgroundColor(context.getResources().getColor(R.color.curve_txt_color));
		image8.setBackgroundColor(context.getResources().getColor(R.color.curve_txt_color));
		image12.setBackgroundColor(context.getResources().getColor(R.color.curve_txt_color));
		image16.setBackgroundColor(context.getResources().getColor(R.color.curve_txt_color));
	}

	private void initUI() {
		btn_back = (Button)findViewById(R.id.retbtn);
		
		fralayout_tab[0] = (FrameLayout)findViewById(R.id.FraLayout_tab_1);
		fralayout_tab[1] = (FrameLayout)findViewById(R.id.FraLayout_tab_2);
		fralayout_tab[2] = (FrameLayout)findViewById(R.id.FraLayout_tab_3);
		fralayout_tab[3] = (FrameLayout)findViewById(R.id.FraLayout_tab_4);
		
		tab_target[0] = (FrameLayout)findViewById(R.id.tab1_target);
		tab_target[1] = (FrameLayout)findViewById(R.id.tab2_target);
		tab_target[2] = (FrameLayout)findViewById(R.id.tab3_target);
		tab_target[3] = (FrameLayout)findViewById(R.id.tab4_target);
		
		tab_big_txt[0] = (TextView)findViewById(R.id.tab1_big_txt);
		tab_big_txt[1] = (TextView)findViewById(R.id.tab2_big_txt);
		tab_big_txt[2] = (TextView)findViewById(R.id.tab3_big_txt);
		tab_big_txt[3] = (TextView)findViewById(R.id.tab4_big_txt);
		
		tab_small_txt[0] = (TextView)findViewById(R.id.tab1_small_txt);
	    tab_small_txt[1] =  (TextView)findViewById(R.id.tab2_small_txt);
	    tab_small_txt[2] = (TextView)findViewById(R.id.tab3_small_txt);
	    tab_small_txt[3] =  (TextView)findViewById(R.id.tab4_small_txt);
		
	    txt_turnangle = (TextView)findViewById(R.id.txt_turnangle);
	    txt_turntime = (TextView)findViewById(R.id.txt_turntime);
	    txt_turnspeed = (TextView)findViewById(R.id.txt_turnspeed);
	    
	    btn_head = (Button)findViewById(R.id.btn_head);
	    
		linearLayout_view_curve = (LinearLayout)findViewById(R.id.linearLayout_view_curve);
		LayoutInflater mInflater = this.getLayoutInflater();
		linearLayout_view_curve.addView(mInflater.inflate(R.layout.speed_strength,
				null));
        
		// Created on the UI thread, so initVlue and myRecData run there and may touch views
		// directly.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
				case SETVLUE_UI:
					//初始化界面上相对位置坐标数据
					initVlue();
					break;
				case 1:
					
					// The sender's object is kept and changed in place, so the sender sees the new
					// values; each such message lowers its version by one more.
					temp_racket_config = (Racket_Config)msg.obj;
					temp_racket_config.setVersion(temp_racket_config.getVersion() - 1);
					temp_racket_config.setT1(10);
					temp_racket_config.setT2(50);
					temp_racket_config.setYD(50);
					temp_racket_config.setJZ(50);
					temp_racket_config.setVpass(10);
					break;
				case RECV_DATA:
					// Only shot types of 7 or less start an analysis; for any other type the
					// Tb_index is stored but nothing is drawn.
					tb_index = (Tb_index)msg.obj;
					
					if( tb_index.getshot_type() <= 7)
					{
						myRecData();
					}
					break;
				
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
			
		};
		
		// Polls every 500 ms until mImgeView16 exists and has a non-zero width; screen positions
		// read before layout would be zero, so SETVLUE_UI is posted only after that.
		Thread myThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					
					while(true)
					{
						if(mImgeView16 != null)
						{
							mWidth = mImgeView16.getRight() - mImgeView16.getLeft();
							if(mWidth != 0)
							{
								break;
							}
							
						}
						Thread.sleep(500);
					}
					
				Message msg = new Message();
				msg.what = SETVLUE_UI;
					mHandler.sendMessage(msg);
				}catch(InterruptedException e)
				{
					// An interrupt ends the poll without posting SETVLUE_UI, so the curve never
					// gets its geometry.
					e.printStackTrace();
				}
			}
		});
		
		myThread.start();
	}
	
	private void add_Event() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
	        	// Same end message as the back key in onKeyDown, so MainActivity hears of the exit
	        	// whichever way the screen closes.
	        	Message msg = new Message();
	        	msg.what = MainActivity.MY_MSG_END_ROTARYARM;
	    		MainActivity.main_act.mHandler.sendMessage(msg);
	    		finish();
			}
			
		});
		
		btn_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = new MyExplainDlg(context, R.style.MyDialog);
                dialog.show();
			}
			
		});
		
		// Each tab stores its index in num_page before redrawing; a later analysis in myRecData
		// may switch it again.
		fralayout_tab[0].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				num_page = 0;
				MyDrawTab(0);
			}
			
		});
		
		fralayout_tab[1].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				num_page = 1;
				MyDrawTab(1);
			}
			
		});
		
		fralayout_tab[2].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				num_page = 2;
				MyDrawTab(2);
			}
			
		});
		
		fralayout_tab[3].setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				num_page = 3;
				MyDrawTab(3);
			}
			
		});
	}
	
	/**
	 * Highlights tab num_tab, hides the target marks of the other three, and shows the matching
	 * head-button image; num_tab must be 0 to 3.
	 */
	void MyDrawTab( int num_tab)
	{
		for( int i = 0; i < 4; i++)
		{
			if( i == num_tab)
			{
				tab_target[i].setVisibility(View.VISIBLE);
				tab_big_txt[i].setTextColor(context.getResources().getColor(R.color.tab_txt_target_color));
				tab_small_txt[i].setTextColor(context.getResources().getColor(R.color.tab_txt_target_color));
			}else{
				tab_target[i].setVisibility(View.GONE);
				tab_big_txt[i].setTextColor(context.getResources().getColor(R.color.tab_txt_color));
				tab_small_txt[i].setTextColor(context.getResources().getColor(R.color.tab_txt_color));
			}
		}
		btn_head.setBackgroundDrawable(button_drawable[num_tab]);
	}

	
	/**
	 * Must run after layout. It hands the curve the screen coordinates of the frame and the five
	 * marker images, plus the width of marker 16, so the curve can place its points.
	 */
	private void initVlue() {
		mFrameLayoutX.getLocationOnScreen(pointX);
		mImgeView0.getLocationOnScreen(point0);
		mImgeView4.getLocationOnScreen(point4);
		mImgeView8.getLocationOnScreen(point8);
		mImgeView12.getLocationOnScreen(point12);
		mImgeView16.getLocationOnScreen(point16);
		
		mWidth = mImgeView16.getRight() - mImgeView16.getLeft();
		m_curve.initVlue( pointX, point0, point4, point8, point12, point16, mWidth);
	}
	
	// A closed practice screen no longer takes the racket's parameters, which it changes in place.
	@Override
	protected void onDestroy() {
		// The anonymous Handler holds a reference to this activity, so leaving it in the static
		// field would keep the closed activity reachable.
		mHandler = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
        	Message msg = new Message();
        	msg.what = MainActivity.MY_MSG_END_ROTARYARM;
    		MainActivity.main_act.mHandler.sendMessage(msg);
    		finish();
		}
		
		// Returns false for every key, the back key included, and never calls super.onKeyDown.
		return false;
	}
	
	/**
	 * code holds the samples from the peak onward and fcode the samples before it, nearest first;
	 * code_set and code_fset are their counts. It fills bad samples near the peak, applies a
	 * three-point average that joins the halves at index 0, then finds the first sample below 200
	 * in each half and the overall maximum.
	 */
	void  fitting_live(float code[],int code_set,float fcode[],int code_fset)
	{
		float dat_max =0;
		float dat_fmax=0;
		float dat,fdat;
		int jj,FULL=1970;
		int len,flen;
		
		// Only the first eight samples of each half, or fewer if a half is shorter, are checked
		// and repaired.
		flen = 8;
		len = flen;
		
		if( len > code_set )   len = code_set;
		if( flen > code_fset ) flen = code_fset;
		
		for ( jj=0;jj<len;jj++ ) 
		{
		    // A zero or a value above 1970 counts as missing and is marked 2000. The step to the
		    // next sample is read before that sample is checked, so a raw value can still take
		    // part.
		    if( code[jj]==0||code[jj]>FULL )
			{  
	    		code[jj]=2000;
		    }
			dat=Math.abs(code[jj+1]-code[jj]);
			// Steps of 1500 or more are left out of the typical step, e.g. 1800 from a raw zero
			// beside 1800.
			if( dat<1500 )                         //set max
			{
				if(dat_max<dat) 
				{ 
					dat_max=dat; 	
				}
			}
		}

		for ( jj=0;jj<flen;jj++ ) 
		{
			if( fcode[jj]==0||fcode[jj]>FULL )
			{  
				fcode[jj]=2000;
			}
			fdat=Math.abs(fcode[jj+1]-fcode[jj]);
			if( fdat<1500 )                         //set max
			{
				if( dat_fmax<fdat ) 
				{ 
					dat_fmax=fdat; 
				}
			}
		}
		// Typical step: the mean of the largest kept step in each half, e.g. maxima of 120 and 80
		// give 100.
		dat=(dat_max+dat_fmax)/2;      
				
		// Marked fcode samples are filled from the far end toward the peak, each set to the sample
		// after it plus dat; with dat 100 and fcode[1] 1850, a marked fcode[0] becomes 1950.
		for (jj=flen;jj>0;jj--) 
		{ 
			if( fcode[jj-1]==2000 ) 	 
			{
				fcode[jj-1]=fcode[jj]+dat;
			}
		}
		
		// The forward half continues from the backward half's nearest sample, so a marked code[0]
		// becomes 1950 + 100 = 2050 in that example, and each later marked sample adds dat to the
		// one before it.
		if( code[0]==2000 )	   
		{
			code[0]=fcode[0]+dat;  
		}
		for (jj=0;jj<len;jj++) 
		{
			if( code[jj+1]==2000 )
			{
				code[jj+1]=code[jj]+dat;
			}
		}
	
		// Scratch array shared by both smoothing passes.
		float[] code_temp = new float[MAX_BUF];
	
	//================以下滤波 fcode[]==================
		for(jj=code_fset-2;jj>=1;jj--)
	 	{
			// Three-point average over the interior samples; the last sample of fcode is neither
			// averaged nor copied back.
			code_temp[jj] = (fcode[jj+1] + fcode[jj] + fcode[jj-1])/3;
		}
	 	// Index 0 averages across the peak with code[0], its neighbour on the other side, so the
	 	// halves meet smoothly; this uses the unsmoothed code[0].
	 	code_temp[0]=(fcode[1] + fcode[0] + code[0])/3;
			
	 	for(jj=code_fset-2;jj>=0;jj--)
		{
	 		fcode[jj] = code_temp[jj];
	 	}
	//===============以下做滤波 code[]==================
	 	for(jj=1;jj<code_set-1;jj++)
	 	{
			code_temp[jj] = (code[jj+1] + code[jj] + code[jj-1])/3;		
		}

		// Uses fcode[0] as already smoothed above, so swapping the two passes would change the
		// result.
		code_temp[0]=(code[1] + code[0] + fcode[0])/3;
						
	 	for(jj=0;jj<code_set-1;jj++)
	 	{
			code[jj] = code_temp[jj];
		} 

	 	// If no forward sample drops below 200, cpbuf_i keeps its value from the previous call;
	 	// the same holds for cpbuf_fi below.
	 	for (jj=0;jj<code_set;jj++) 
	 	{
			if( code[jj]<200 ) 
			{
				cpbuf_i = jj;
				break;
			} 
	 	}
	 	for (jj=0;jj<code_fset;jj++) 
	 	{
			if( fcode[jj]<200 ) 
			{
				cpbuf_fi = jj;
				break;
			} 
		}

		// maxrl restarts at 0 and takes any larger sample from either half; if every sample is at
		// or below zero, maxtrl keeps its old index.
		maxrl = 0;
		for (jj=0;jj<code_set;jj++)   
		{
			if(maxrl<code[jj]) 
			{
				maxrl=(int) code[jj];
				maxtrl = jj;
			}
		}
		for (jj=0;jj<code_fset;jj++)   
		{
			if(maxrl<fcode[jj])
			{
				maxrl = (int)fcode[jj];
				maxtrl = jj;
			}
		} 
	 	 
	}

	/**
	 * Picks the tab from a side flag and an angle: below 45 gives page 1 for a positive inORout
	 * and 0 otherwise, below 135 gives 3 or 2, and 135 or more leaves num_page as it was. The tabs
	 * are not redrawn here.
	 */
	void showlive(int inORout, float angle)
	{
		if( angle < 45 )
		{
			if( inORout > 0  )
			{
				num_page = 1;
			}else{
				num_page = 0;
			}
		}else if( (angle < 135) )
		{
			if( inORout > 0)
			{
				num_page = 3;
			}else{
				num_page = 2;
			}
		}
		
		fitting_live(Turn_The_Wrist_HALF_RL,num_half_rl, Turn_The_Wrist_HALF_RL,num_half_frl);
	}
	
	/**
	 * Zeroes the four static sample buffers and their three counts; myRecData calls it first, so
	 * samples from a longer earlier shot do not linger past the new count.
	 */
	void  clear_buf()
	{
		int ii = 0;

		for(ii = 0; ii<MAX_BUF; ii++)
		{
			Turn_The_Wrist_RL[ii] = 0;
			Turn_The_Wrist_UD[ii] = 0;
			Turn_The_Wrist_HALF_RL[ii] = 0;
			Turn_The_Wrist_HALF_FRL[ii] = 0;
			num_buf = 0;
			num_half_rl = 0;
			num_half_frl = 0;
		}
	}
	
	/**
	 * Finds the strongest turn in gyro row 1, chooses the tab, splits the signal at the peak and
	 * smooths it with fitting_live. It then shows angle, time and speed and sends the joined
	 * series to the curve, and must run on the UI thread, as mHandler ensures.
	 */
	void myRecData()
	{
		int ii = 0,cc = 0,temp_i = 0;
		// max and min start at 0, so max_gyro1 is never below 0 and min_gyro1 never above 0; an
		// index stays 0 when no sample has that sign.
		float  max_gyro1=0, min_gyro1=0;
		int max_gyro1_t = 0,min_gyro1_t = 0;
		int i_f = 0,i_b = 0,i_inout = 0,i_rl = 0, i_flag = 0;  //i_rl = 0 ->  右手
		
		clear_buf();
		
	//===============左右转腕旋转=============================

	  	int num_buf = CommunicationClass.matrix_size;
	 	// num_buf here is a local copy of matrix_size that hides the static field of the same
	 	// name.
	 	for (ii=0;ii<num_buf;ii++)
	  	{
	  		Turn_The_Wrist_RL[ii] =  CommunicationClass.matrix_gyro[1][ii];
	  	
	  		if(max_gyro1<Turn_The_Wrist_RL[ii])
	  		{
	  			max_gyro1=Turn_The_Wrist_RL[ii];
	  			max_gyro1_t = ii;
	    	} 
	  	
	  		if(min_gyro1>Turn_The_Wrist_RL[ii])
	  		{
	  			min_gyro1=Turn_The_Wrist_RL[ii];
	  			min_gyro1_t = ii;
	    	}
	    }


	 	// Turns weaker than 800 either way are ignored, and the screen is left unchanged.
	 	if ( (max_gyro1<800) && (min_gyro1>-800))
	 	{ 
	 		return; 
	 	}
	 	
	 	// Hand setting stored for MainActivity.email: right-handed gives i_rl 0, any other value
	 	// gives 1.
	 	Tb_user temp_user = mUserDAO.find(MainActivity.email);
	 	if(("右手".compareTo(temp_user.gethand())) == 0 )
	 	{
	 		i_rl = 0;
	 	}else{
	 		i_rl = 1;
	 	}
	 	
	 	// When both directions pass 800, the positive peak wins and i_flag stays 0.
	 	if(max_gyro1 > 800)
	 	{
	 		
	 	}else if(min_gyro1 < -800)
	 	{
	 		i_flag = 1;
	 	}else{
	 		// Reached only when a peak sits exactly at 800 or -800 (e.g. max 800 with min -300),
	 		// since weaker shots returned above.
	 		Toast.makeText(context, "没转腕", 1000).show();
	 		return;
	 	}
	 	
	 	// A positive peak is an outer turn for a right hand and an inner one otherwise; the
	 	// negative branch below swaps this.
	 	if( i_flag == 0 )
	 	{
	 		if( i_rl == 0)   
		   	{
	 			i_inout = 1;
		   	}else{
		   		i_inout = 0;
		   	}
	 		
	 		// The landing angle at the peak picks the row: below 45 gives tab 0 or 1, below 135
	 		// tab 2 or 3, and 135 or more keeps the previous num_page.
	 		if(CommunicationClass.Angle_Of_Land[max_gyro1_t]<45)
		 	{
		 		if(i_inout == 0)   //内
		 		{
		 			num_page = 0;
		 		}else{      //外
		 			num_page = 1;
		 		}
	
		 	}else if(CommunicationClass.Angle_Of_Land[max_gyro1_t]<135)
		 	{
		 		if(i_inout == 0)   //内
		 		{
		 			num_page = 2;
		 		}else{                //外
		 			num_page = 3;
		 		}
		 	}
		 	
	 		temp_i = 0;
	 		// Forward half: every sample from the peak to the end, so i_b ends as num_buf minus
	 		// the peak index.
	 		for (cc=max_gyro1_t;cc<num_buf;cc++)
		  	{
		    	Turn_The_Wrist_HALF_RL[cc-max_gyro1_t-temp_i]=Turn_The_Wrist_RL[cc];

		    	i_b++;
		    }
	 		
	 		//从峰值往前取, 直到出现负值
	 		cc = max_gyro1_t;
		 	// Backward half, nearest first, stops after storing the first negative sample or at
		 	// index 2. E.g. a peak at 10 with RL[7] the first negative gives RL[9], RL[8], RL[7]
		 	// and i_f 3; a peak at 2 or less gives i_f 0.
		 	while (cc>2)
		 	{
		 		cc--;
		    	i_f++;
		    	Turn_The_Wrist_HALF_FRL[max_gyro1_t-cc-1] = Turn_The_Wrist_RL[cc];
		    	if( Turn_The_Wrist_RL[cc]<0) 
		    	{
		    		break;
		    	}
		    }
		 	
	 	}else{
	 		if( i_rl == 0)
		   	{
	 			i_inout = 0;
		   	}else{
		   		i_inout = 1;
		   	}
		 	if(CommunicationClass.Angle_Of_Land[min_gyro1_t]<45)
		 	{
		 		if(i_inout == 0)   //内
		 		{
		 			num_page = 0;
		 		}else{   //外
		 			num_page = 1;
		 		}
	
		 	}else if(CommunicationClass.Angle_Of_Land[min_gyro1_t]<135)
		 	{
		 		if(i_inout == 0)   //内
		 		{
		 			num_page = 2;
		 		}else{      //外
		 			num_page = 3;
		 		}
		 	}
	 		// Mirrors the positive branch with absolute values, so both halves are positive; the
	 		// backward walk stops after the first positive sample.
	 		for (cc=min_gyro1_t;cc<num_buf;cc++)
		  	{
		    	Turn_The_Wrist_HALF_RL[cc-min_gyro1_t]=Math.abs(Turn_The_Wrist_RL[cc]);
		    	i_b++;
		    }
	 		
	 		//从峰值往前取, 直到出现正值
	 		cc = min_gyro1_t;
		 	while (cc>2)
		 	{
		 		cc--;
		    	Turn_The_Wrist_HALF_FRL[min_gyro1_t-cc-1]=Math.abs(Turn_The_Wrist_RL[cc]);
		    	i_f++;
		    	if( Turn_The_Wrist_RL[cc]>0) 
		    	{
		    		break;
		    	}
		    }
	 	}

	 	// The turn time and speed shown below come from fields that fitting_live sets, so it must
	 	// run first.
	 	fitting_live(Turn_The_Wrist_HALF_RL,i_b,Turn_The_Wrist_HALF_FRL,i_f);

	 	//绑定ui界面 
	 	MyDrawTab(num_page);
	 	if( i_flag == 0 )
	 	{
	 		txt_turnangle.setText(""+CommunicationClass.Angle_Of_Land[max_gyro1_t]);
	 	}else{
	 		txt_turnangle.setText(""+CommunicationClass.Angle_Of_Land[min_gyro1_t]);
	 	}
	 	
	 	// Turn time in samples: on each side, the distance from the peak to the first sample below
	 	// 200, added together.
	 	txt_turntime.setText(""+(cpbuf_i + cpbuf_fi));
	 	txt_turnspeed.setText(""+maxrl);
		
	 	int pos = 0;
	 	
	 	for( ii = 0; ii<MAX_BUF; ii++)
	 	{
	 		Matrix_TrunSpeed[ii] = 0;
	 	}
	 	
	 	// The backward half is reversed, so the series runs in time order: earliest pre-peak
	 	// sample first, then the peak and what follows.
	 	for( pos = 0; pos < i_f; pos++)
	 	{
	 		// The cast binds before the multiply, so the fraction is dropped first: 123.7 becomes
	 		// 123, then 1230.
	 		Matrix_TrunSpeed[pos] = (int) Turn_The_Wrist_HALF_FRL[i_f-pos-1]*10;
	 	}
	 	
	 	for(; pos < i_f+i_b; pos++)
	 	{
	 		Matrix_TrunSpeed[pos] = (int) Turn_The_Wrist_HALF_RL[pos-i_f]*10;
	 	}
	 	
	 	
	 	m_curve.SetVlue(Matrix_TrunSpeed, CommunicationClass.Hand_F_Total_Matrix,tb_index);
	 	
	}
}
