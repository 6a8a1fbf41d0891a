/*
 * A timer view draws a hours-and-minutes count over a background image and flashes four frames of
 * that image once a second. setLayoutParams fits a square area to the given size, scales the
 * images into it and creates an offscreen buffer that DrawCache paints the digits into; onDraw
 * then stamps the background and the buffer at the same corner. MyStart runs two Timers that post
 * to a Handler, one per minute for the count and one per second for the animation. MyEnd stops
 * them, reads the records made between the start and end times, works out maxima, a mean score and
 * fKaluli, and stores one game row plus running totals in the "BT" preferences.
 */
package com.zalsaria.matchpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalsaria.dao.GamesDAO;
import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.holypi.Common;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.Tb_index;
import com.zalsaria.showspeedandstrength.SpeedStrength;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Matchpage extends View {
	/**
	 * Holds the last game row stored by MyEnd, and stays as it was when MyEnd stores nothing.
	 */
	static public Tb_games tb_CurrentGames = null;
	static public float fKaluli = 0;
	/**
	 * Checked on every heartbeat tick, so clearing it from elsewhere stops the frame animation
	 * while the minute count keeps going.
	 */
	static public boolean bOnOff = true;
	
	private Handler mHandle = null; 
	private Paint mPaintText=null;
	private Thread RunningThread = null;
	private boolean bStart = false;
	private boolean bEnd = false;
	
	/**
	 * startTime and endTime bound the record query in MyEnd.
	 */
	long startTime = 0;
	long endTime = 0;
	
	final static int MESSAGE_UPDATA_UI = 4097;  
    final static int MESSAGE_HEART = 4098;
    final static int MESSAGE_INVALIDATE = 4099;
	
    Timer mTimer = null;
    Timer mTimer2 = null;
    
    private float HourTextSize = 0;
    private float MinuteTextSize = 0;
    private float PaintTextSize = 0;
    
	private int mHours = 0;
	private Paint mPaintHours = null;
	private int mMinutes = 0;
	private Paint mPaintMinutes = null;
	
	private Bitmap mBitmap=null;
	
    private Bitmap mBitmap1=null;
    private Bitmap mBitmap2=null;
    private Bitmap mBitmap3=null;
    private Bitmap mBitmap4=null;
    
    private Bitmap mShownBitmap=null;
    
	private boolean bAnimation;
	/**
	 * The square area, in view coordinates, where the background and the buffer are drawn; the
	 * buffer's own coordinates start at its top-left corner.
	 */
	private Rect mRectDrawed;
	private Canvas cacheCanvas=null;
	private Bitmap mbitmapBuffer;
	
	private Context context = null;
	
	public Matchpage(Context context){
		super(context);
		this.context=context;
		initView();
	}
	
	public Matchpage(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context=context;
		initView();
		
	}
	
	public Matchpage(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		this.context=context;
		initView();
	}
	
	/**
	 * Recycles the five images and the buffer; mShownBitmap always points at one of these, so it
	 * is not released on its own.
	 */
	public void MyGC(){
		releaseBitmap(mBitmap);
		releaseBitmap(mBitmap1);
		releaseBitmap(mBitmap2);
		releaseBitmap(mBitmap3);
		releaseBitmap(mBitmap4);
		releaseBitmap(mbitmapBuffer);
		System.gc();
	}
	
	private void releaseBitmap(Bitmap bitmap){
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	
	private void initView(){
		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// A Handler built with no Looper uses the Looper of the thread that ran the constructor,
		// so DrawCache and invalidate run there and not on the Timer threads.
		mHandle = new Handler() {   
	        @Override   
	        public void  handleMessage(Message msg) {   
	            switch (msg.what) {   
	           
		            case MESSAGE_UPDATA_UI:
		            	
		            	DrawCache(msg.arg1,msg.arg2);
		            	invalidate();
		                break;     
		                
		            case MESSAGE_INVALIDATE:
		            	invalidate();
		                break;     
		               
		            case MESSAGE_HEART: 
		            	//开设线程
		            	new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(100);
					            	mShownBitmap = mBitmap1;
					            	Message msg = new Message();   
									msg.what = MESSAGE_INVALIDATE;   
									mHandle.sendMessage(msg);
					            	
					            	Thread.sleep(100);
					            	mShownBitmap = mBitmap2;
					            	msg = new Message();   
									msg.what = MESSAGE_INVALIDATE;   
									mHandle.sendMessage(msg);
					            	
					            	Thread.sleep(100);
					            	mShownBitmap = mBitmap3;
					            	msg = new Message();   
									msg.what = MESSAGE_INVALIDATE;   
									mHandle.sendMessage(msg);
					            	
					            	Thread.sleep(100);
					            	mShownBitmap = mBitmap4;
					            	msg = new Message();   
									msg.what = MESSAGE_INVALIDATE;   
									mHandle.sendMessage(msg);
					            	
					            	Thread.sleep(100);
					            	mShownBitmap = mBitmap;
					            	msg = new Message();   
									msg.what = MESSAGE_INVALIDATE;   
									mHandle.sendMessage(msg);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
		                break;     
		                
	            }   
	              
	          super.handleMessage(msg);   
	        }   
	    };   
	    
	    mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk);
    	mBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk_1);
    	mBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk_2);
      	mBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk_3);
      	mBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk_4);
	    
        mPaintHours = new Paint();
        mPaintHours.setAntiAlias(true);
        mPaintHours.setDither(true);
        mPaintHours.setColor(Color.WHITE);
        mPaintHours.setTextAlign(Align.CENTER);
        
        mPaintMinutes = new Paint();
        mPaintMinutes.setAntiAlias(true);
        mPaintMinutes.setDither(true);
        mPaintMinutes.setColor(Color.WHITE);
        mPaintMinutes.setTypeface(Typeface.DEFAULT_BOLD);
        
        mRectDrawed = new Rect(0,0,0,0);
        
        mPaintText = new Paint();
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(Color.WHITE);
        
	}
	
	//把计时文字绘制到缓存中
	Paint clearPaint = null;
	/**
	 * Returns early until setLayoutParams has made the buffer. Example: a 600-wide area with an
	 * hour string 160 wide puts the centred hours at x = 300 − 20 = 280, the "h" at 280 + 80 =
	 * 360, the colon at 362 and the left-aligned minutes after the colon's width plus 2.
	 */
	private void DrawCache(int H , int M){
		if(cacheCanvas==null||mbitmapBuffer==null) return;
		// The CLEAR transfer mode wipes the buffer to transparent, so the old digits don't show
		// through the new ones.
		cacheCanvas.drawPaint(clearPaint);//清空缓存
		
		mPaintHours.setTextSize(HourTextSize);
    	mPaintMinutes.setTextSize(MinuteTextSize);
    		
    	mPaintText.setTextSize(PaintTextSize);
    	String strHour = String.format("%1$02d", H);
		String strMinute = String.format("%1$02d", M);  
		Rect rect1 = new Rect();
		mPaintHours.getTextBounds(strHour, 0, strHour.length(), rect1);
		int nOx = mRectDrawed.centerX() - mRectDrawed.left;
		int nOy = mRectDrawed.centerY() + rect1.height()/2 - mRectDrawed.top;
		nOx -= rect1.width()/8;
		cacheCanvas.drawText(strHour, nOx, nOy, mPaintHours);
		
		//画h
		Rect rect2 = new Rect();
		mPaintText.getTextBounds("h", 0, 1, rect2);
		nOx += rect1.width()/2;
		// Lifts the "h" so that its top lines up with the top of the hour digits.
		int nHy = nOy - rect1.height() + rect2.height();
		cacheCanvas.drawText("h", nOx, nHy, mPaintText);

		//画：
		mPaintText.getTextBounds(":", 0, 1, rect2);
		nOx += 2;
		cacheCanvas.drawText(":", nOx, nOy-rect2.height()/5, mPaintText);
		
		//画分钟
		nOx += rect2.width()+2;
		cacheCanvas.drawText(strMinute, nOx, nOy, mPaintMinutes);
	}
	
	//画背景和计时
	@Override
    protected void onDraw(Canvas canvas) {
 
		//绘制背景图
		if(mShownBitmap!=null)
		   canvas.drawBitmap(mShownBitmap,mRectDrawed.left,mRectDrawed.top,null);
    	
		//绘制计时
		if(mbitmapBuffer!=null)
		   canvas.drawBitmap(mbitmapBuffer, mRectDrawed.left,mRectDrawed.top, null);
		
        super.onDraw(canvas);
    }
	
	@Override 
	public void setLayoutParams(ViewGroup.LayoutParams params){
		// MATCH_PARENT and WRAP_CONTENT are negative, so such params are passed on without any
		// sizing and keep the old buffer and rectangle.
		if(params.height<=0||params.width<=0){
			super.setLayoutParams(params);
			return;
		}
		Bitmap gcBitmap = null;
		// A later call sizes the images again from the resources, not from the turned copies.
		if(mbitmapBuffer!=null){
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk);
			mBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk_1);
			mBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk_2);
			mBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk_3);
			mBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_bk_4);
		}
		//确定背景和计时的位置
		if(params.width<=params.height){
			mRectDrawed.left = params.width*1/12;
	        mRectDrawed.right = params.width - params.width*1/12;
	        mRectDrawed.top = (params.height - params.width)/2 + mRectDrawed.left;
	        mRectDrawed.bottom = params.height - mRectDrawed.top;
	        mRectDrawed.top -= Common.dip2px(context,35);
	        mRectDrawed.bottom -= Common.dip2px(context,35);
	        gcBitmap = mBitmap;
	        mBitmap = SpeedStrength.resizeBitmap(mBitmap, mRectDrawed);
	        if(!gcBitmap.isRecycled()) gcBitmap.recycle();
		}
		else{
			// Landscape example: width 1280 and height 720 give top 90, bottom 630, left 370 and
			// right 910, a 540-pixel square that is then moved up by 23 dp.
			mRectDrawed.top = params.height*1/8;
	        mRectDrawed.bottom = params.height - params.height*1/8;
	        mRectDrawed.left = (params.width - params.height)/2 + mRectDrawed.top;
	        mRectDrawed.right = params.width - mRectDrawed.left;
	        mRectDrawed.top -= Common.dip2px(context,23);
	        mRectDrawed.bottom -= Common.dip2px(context,23);
			gcBitmap = mBitmap;
	        mBitmap = SpeedStrength.resizeBitmap(mBitmap, mRectDrawed);
	        if(!gcBitmap.isRecycled()) gcBitmap.recycle();
		}
		
		// mShownBitmap must point at the resized base bitmap, because the old one was just recycled
		// and onDraw would otherwise draw a recycled bitmap.
		mShownBitmap = mBitmap;
		// Each frame is scaled to the same rectangle as the base image, and only the old copy that
		// has not already been recycled is released.
		gcBitmap = mBitmap1;
		mBitmap1 = SpeedStrength.resizeBitmap(mBitmap1, mRectDrawed);
		if(!gcBitmap.isRecycled()) gcBitmap.recycle();
		gcBitmap = mBitmap2;
        mBitmap2 = SpeedStrength.resizeBitmap(mBitmap2, mRectDrawed);
        if(!gcBitmap.isRecycled()) gcBitmap.recycle();
		gcBitmap = mBitmap3;
        mBitmap3 = SpeedStrength.resizeBitmap(mBitmap3, mRectDrawed);
        if(!gcBitmap.isRecycled()) gcBitmap.recycle();
		gcBitmap = mBitmap4;
        mBitmap4 = SpeedStrength.resizeBitmap(mBitmap4, mRectDrawed);
        if(!gcBitmap.isRecycled()) gcBitmap.recycle();
        //生成cache
        mbitmapBuffer = Bitmap.createBitmap((mRectDrawed.right  - mRectDrawed.left),(mRectDrawed.bottom- mRectDrawed.top), Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas();
		cacheCanvas.setBitmap(mbitmapBuffer);
		// The text sizes must be set before the DrawCache call below, which paints 00h:00 into the
		// new buffer.
		myPosition();
		super.setLayoutParams(params);
		DrawCache(0,0);
		System.gc();
	}
	
	float weight = 0;
	/**
	 * Scales the text to the area's height. A height of 660 gives sizes 170, 50 and 45, and a
	 * height of 330 gives 85, 25 and 22.5.
	 */
	private void myPosition(){
		weight = mRectDrawed.height()/660.0f;
		HourTextSize = 170*weight;
    	MinuteTextSize = 50*weight;
    	PaintTextSize = 45*weight;
    	
	}
	//开始
	public void MyStart(){
		// A second call while a session runs does nothing; MyEnd clears the flag again.
		if(bStart) return;
		bStart = true;

    	mMinutes = 0;
    	mHours = 0;
		startTime = System.currentTimeMillis();
		
	    // MyEnd cancels the Timers and sets them to null, since a cancelled Timer cannot take new
	    // tasks; new ones are made here on the next start.
	    if(mTimer==null) {
			mTimer=new Timer();
			mTimer2=new Timer();
	    }
	    
        bOnOff = context.getSharedPreferences("BT", Context.MODE_PRIVATE).getBoolean("MatchpageRunning", true);
	    /* 调度 */
      //可以认为1分钟的启动时间，这个1分钟，没有动画
        mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();   
		        msg.what = MESSAGE_UPDATA_UI;   
		        // The first tick comes 60 s after the start. After 59 the count rolls over, so
		        // minute 60 becomes hours + 1 and minutes 0.
		        mMinutes++;
		        if(mMinutes==60){
		        	mMinutes=0;
		        	mHours++;
		        }
		        msg.arg1 = mHours;
		        msg.arg2 = mMinutes;
		        mHandle.sendMessage(msg);
			}
        	
        },1000*60,1000*60);
      
        //相当于心跳，用来启动动画的
        mTimer2.schedule(new TimerTask() {

			@Override
			public void run() {
				if(bOnOff){
					Message msg = new Message();   
			        msg.what = MESSAGE_HEART;   
			        mHandle.sendMessage(msg);
				}
		
			}
        	
        },100,1000);
	}
	
	public void MyEnd(){
		// Returns when no session is running or one is already ending, so a session is stored
		// once.
		if(!bStart||bEnd) return;
		bEnd = true;
		//清除Timer
		if(mTimer!=null){
			mTimer.cancel();
			mTimer2.cancel();
			mTimer=null;
			mTimer2=null;
		}
		//初始化数值
    	mMinutes = 0;
    	mHours = 0;
    	//并显示数值
    	Message msg = new Message();   
        msg.what = MESSAGE_UPDATA_UI;   
        msg.arg1 = mHours;
        msg.arg2 = mMinutes;
        mHandle.sendMessage(msg);
        endTime = System.currentTimeMillis();    
        //此处写入数据库;1、写入游戏信息，2、更新用户信息
        
        //读取数据库,取出这场游戏的plays信息
    	int nMaxSpeed = 0;
    	int nMaxStrength = 0;
    	int nGrade = 0;
    	fKaluli = 0;
        InaccountDAO inaccountinfo=new InaccountDAO(context);  
        List<Tb_index> tb_index_list= inaccountinfo.getGameData(startTime,endTime);
        inaccountinfo.close();
        
        SharedPreferences sp=context.getSharedPreferences("BT", Context.MODE_PRIVATE);	
	    sp.getString("BindingName", "null");
        UserDAO userdao=new UserDAO(context);
        userdao.find(MainActivity.email);
        userdao.close();
        
        // With no records or no signed-in email, the flags are reset and nothing is stored.
        if(tb_index_list==null||MainActivity.email==null){
        	bStart = false;
        	bEnd = false;
        	return;
        }

        
        // The count is taken before the loop because the loop empties the list by removing its
        // head each time.
        int count = tb_index_list.size();
    	while(tb_index_list.size()!=0){
    		Tb_index temp_index = tb_index_list.get(0);
    		if(nMaxSpeed<temp_index.getspeed()){
    			nMaxSpeed = temp_index.getspeed();
    		}
    		if(nMaxStrength<temp_index.getpower()){
    			nMaxStrength = temp_index.getpower();
    		}   
    		nGrade += temp_index.getScore();

    		// Example: speed 36 and power 10 give fV = 5 and fF = 22.246, which adds 5 × 22.246 ×
    		// 0.02 / 4.19 ≈ 0.53 to fKaluli.
    		float fV = temp_index.getspeed()/3.6f/2;
    		float fF = temp_index.getpower()*4.4492f/2;
    		
    		fKaluli += fV*fF*0.02/4.19f;
    		tb_index_list.remove(0);
    		
    	}
    	if(count!=0){
    		// Integer division, so scores 7 and 8 average to 7.
    		nGrade = nGrade/count;
    	}
    	
		// A session whose records all have zero speed or zero power is not stored. A total below 1
		// is still stored, but as 0 after the int cast.
		if(fKaluli!=0){
    		//将一场游戏数据插入数据库中
    		Tb_games tb_games = new Tb_games(0,startTime,endTime,nMaxSpeed,nMaxStrength,nGrade,(int)fKaluli,MainActivity.email,0);

            GamesDAO games = new GamesDAO(context);
            games.insert(tb_games);
            games.close();
            tb_CurrentGames = tb_games;
 		    
        	// maxV and maxF keep the best values seen over all sessions, while sumCal adds up each
        	// session's truncated fKaluli.
        	int maxV = sp.getInt("maxV", 0);
        	int maxF = sp.getInt("maxF", 0);
        	int sumCal = sp.getInt("sumCal", 0);
        	if(maxV<nMaxSpeed)  maxV=nMaxSpeed;
        	if(maxF<nMaxStrength) maxF=nMaxStrength;
        	sumCal+=(int)fKaluli;
        	
        	sp .edit().putInt("maxV", maxV).commit();
        	sp .edit().putInt("maxF", maxF).commit();
        	sp .edit().putInt("sumCal", sumCal).commit();
    	}
    	
    	bStart = false;
    	bEnd = false;
	}
}
