/*
 * Animates two sample curves, speed and strength, into an off-screen bitmap that onDraw then
 * copies to the screen. initVlue fixes the geometry from the reference points and sizes the cache
 * and the marker images. SetVlue smooths the data, finds each curve's peak and starts a worker
 * thread that posts growing sample counts to a handler. The handler redraws the cache through
 * DrawCache and invalidates the view. initVlue must run before SetVlue, since both the horizontal
 * scale and the cache come from it.
 */
package com.zalsaria.uipage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalsaria.holypi.R;
import com.zalsaria.holypi.Tb_index;
import com.zalsaria.showspeedandstrength.SpeedStrength;

public class CurveShow extends View{
	/**
	 * Message code the handler answers by redrawing the cache and invalidating the view.
	 */
	private static final int MESSAGE_UPDATA_UI = 0x1001 ;
	private Context context = null ;
	/**
	 * Each point array holds {x, y}; initVlue replaces these with the caller's arrays.
	 */
	private int[] pointX = null ;
	private int[] point0 = null ;
	private int[] point4 = null ;
	private int[] point8 = null ;
	private int[] point12 = null ;
	private int[] point16 = null ;
	private int mWidth = 0 ;
	
	private Handler mHandle = null ;
	private Bitmap cacheBitmap  = null;//创建一个和画布大小一样的位图
    private Canvas cacheCanvas  = null;//创建画布
    /**
     * Horizontal pixels per sample, set in SetVlue as (mWidth - 10) / length; a width of 610 with
     * 200 samples puts samples 3 pixels apart.
     */
    float  weight = 0 ;
    
    /**
     * Paint with the CLEAR transfer mode, used to wipe the cache to transparent before each frame.
     */
    private Paint clearPaint = null ;
    private int  mSpeedDrawed = 0 ;    
    private boolean bOnOff = true ;
    
	
	/**
	 * Sample index of the tap moment, already lowered by one in SetVlue; the vertical line and the
	 * marker image stop there once the animation reaches it.
	 */
	int  mMomment = 0 ;
	int  DataLength = 0 ;
	Path  pathLine = new Path() ;
	Paint mPaintLine = null ;
	Bitmap mBitmapLeft = null ;
	Bitmap mBitmapRight = null ;
	
	private Paint   mPaintV = null ; 
	/**
	 * Smoothed speed samples indexed by sample number, with the raw value kept at the tap moment.
	 */
	private int[] speedMax = null ;
	Path  pathV = new Path() ;
	
	private Paint   mPaintF = null ;
	private int[] strengthMax = null ;
	Path  pathF = new Path() ;
	/**
	 * Peak of each smoothed curve: x is the sample index and y is the peak value.
	 */
	Point pointMaxF = new Point() ;
	Point pointMaxV = new Point() ;
	
	/**
	 * When true, DrawCache draws only the speed curve and its peak dot, skipping the strength
	 * curve, the vertical line, the ring markers and the marker image.
	 */
	boolean  is_RotaryArm  = false ;
	public  CurveShow(Context context , AttributeSet attrs) {
		super(context, attrs);
		this.context = context ;
		// Both colors default to opaque white when the layout sets no value.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,  R.styleable.SpeedStrength);
		mSpeedColor = typedArray.getInteger(R.styleable.SpeedStrength_speed_color, 0xffffffff );
		mStrengthColor = typedArray.getInteger(R.styleable.SpeedStrength_strength_color, 0xffffffff );
		mSpeedDrawed = typedArray.getInteger(R.styleable.SpeedStrength_speeddrawed, 0x0);
		typedArray.recycle();
		
		mPaintF = new Paint( );
		mPaintV = new Paint( );
		mPaintLine = new Paint() ;
		mPaintLine.setColor( 0xff12dbe3  ) ;
		mPaintLine.setStyle(Paint.Style.STROKE);	
		mPaintLine.setStrokeWidth( 5 );
		
		mPaintF.setColor( mStrengthColor );
		mPaintV.setColor( mSpeedColor );
		
		mPaintF.setStyle(Paint.Style.STROKE);	
		mPaintF.setStrokeWidth(4);
		mPaintV.setStyle(Paint.Style.STROKE);
		mPaintV.setStrokeWidth(4);
		
		mPaintLine.setAntiAlias(true);
		mPaintV.setAntiAlias(true);
		mPaintF.setAntiAlias(true);
		
		initView();
		
	}
	
	public boolean isIs_RotaryArm() {
		return is_RotaryArm;
	}

	public void setIs_RotaryArm(boolean is_RotaryArm) {
		this.is_RotaryArm = is_RotaryArm;
	}
	private void initView() {
		pointX = new int[2];
		point0 = new int[2];
		point4 = new int[2];
		point8 = new int[2];
		point12 = new int[2];
		point16 = new int[2];
		
		// Decoded at full size here; initVlue swaps them for copies scaled to the curve area.
		mBitmapLeft =  BitmapFactory.decodeResource(getResources(), R.drawable.hit_left);
		mBitmapRight = BitmapFactory.decodeResource(getResources(), R.drawable.hit_right);
		clearPaint = new Paint();
		
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));		
		
		// The no-argument Handler binds to the looper of the thread running the constructor, so
		// DrawCache and invalidate run there even though the messages come from the worker thread
		// in SetVlue.
		mHandle = new Handler( ){
			@Override
			public void handleMessage(Message msg) {
				switch( msg.what )
				{
				case MESSAGE_UPDATA_UI  :
			        //在画布上进行绘制
			        DrawCache( msg.arg1  , msg.arg2 );
			        // 刷新onDraw
			        invalidate();
			        break ;
				}
				super.handleMessage(msg);
			}
		} ;
	
	}
	
	/**
	 * Recycles both marker images and the cache bitmap; DrawCache and onDraw draw from these, so
	 * no frame should be drawn after this call.
	 */
	public void MyGC( ){
		releaseBitmap( mBitmapLeft );
		releaseBitmap( mBitmapRight );
		releaseBitmap( cacheBitmap );
		
		System.gc( );
	}
	
	private void releaseBitmap( Bitmap  bitmap )
	{
		if( bitmap != null && !bitmap.isRecycled() ){
			bitmap.recycle( );
		}
	}
	
	
	/*
	 * pointX : 坐标原点
	 * point0 : 最高点
	 * point4 : 最强点
	 * point8 : 平衡点
	 * point12: 最弱点
	 * point16: 最低点
	 */
	public void initVlue( int[] pointX, 
					int[] point0, 
					int[] point4, 
					int[] point8, 
					int[] point12, 
					int[] point16, 
					int width ) {		
		// The arrays are kept by reference, so any later change the caller makes to them moves the
		// drawing too.
		this.pointX = pointX ;
		this.point0 = point0 ;
		this.point4 = point4 ;
		this.point8 = point8 ;
		this.point12 = point12 ;
		this.point16 = point16 ;
		mWidth = width ;		
		// Cache height is the curve span point0[1] - point16[1] plus half the gap between point16
		// and the origin, which gives headroom above the curves; point0 y 700, point16 y 300 and
		// origin y 100 give 400 + 100 = 500 pixels.
		cacheBitmap = Bitmap.createBitmap(  mWidth , 
				(point0[1] - point16[1] + ( point16[1]-pointX[1] )/2), 
				Bitmap.Config.ARGB_8888 );
		Log.w("CurveShow->", "width:" + mWidth + " height:" + (point0[1] - point16[1]) ); 
		
		cacheCanvas = new Canvas();
		
		//设置让画布缓存我们创建的位图cacheBitmap
		cacheCanvas.setBitmap( cacheBitmap );
			
		Rect rect = new Rect( );
		rect.left = 0 ;
		rect.top = 0 ;
		// Marker images are scaled to four fifths of the point12-to-point16 height, with width and
		// height in the ratio 111:54; a difference of 90 gives a box 148 wide and 72 high.
		rect.bottom = ( point16[1] - point12[1] ) *4 / 5 ;
		rect.right = rect.bottom * 111 / 54 ;
		
		// The resized copy replaces the field, and the decoded original is recycled unless it
		// already is.
		Bitmap gcBitmap = mBitmapLeft ;
		mBitmapLeft = SpeedStrength.resizeBitmap( mBitmapLeft, rect );
		if( !gcBitmap.isRecycled() )
		{
			gcBitmap.recycle( );
		}
		gcBitmap = mBitmapRight ;
		mBitmapRight = SpeedStrength.resizeBitmap( mBitmapRight, rect );		
		if( !gcBitmap.isRecycled() ){
			gcBitmap.recycle( );
		}
	}
	
	
	/**
	 * Rebuilds the whole frame in the cache for samples 0 to countLen, so both sample arrays must
	 * hold more than countLen entries.
	 */
	private void DrawCache( int countLen, int Length )
	{
		// Before initVlue has built the cache, nothing is drawn.
		if( clearPaint == null || 
				cacheBitmap == null ||
				cacheCanvas == null ) 
		{
			return ;
		}
		
		//将画笔的删除效果采用刷屏的方式刷掉
		cacheCanvas.drawPaint(clearPaint);	
		pathF.reset( );
		pathV.reset( );
		pathLine.reset( );
		// The baseline is the bottom row of the cache, and drawHeight pixels above it stand for
		// full scale.
		int heigth = point0[1] - point16[1] + ( point16[1]-pointX[1] )/2 ;
		
		int drawHeight = point0[1] - point16[1] ;
		int width = mWidth;
		int x = 0, y = 0;
		int i = 0;
		int tempF = 0, tempV = 0 ;
		int tempMAXF = 0 , tempMAXV = 0 ;
		
		Point pointOfF  = new Point();
		Point pointOfV  = new Point();
		
		x = 0;
		i = ( point16[1]-pointX[1] )/2 ;
		y = heigth  ;
		// Both curves start at the bottom-left corner of the cache.
		pathF.moveTo(x, y);
		pathV.moveTo(x, y) ;
		
		float f = (float)width / Length ;
		for (i = 0; i <= countLen; i++) {
			x = (int) (i * weight);
			// Strength is scaled against 1800 and speed against 24000 to full height; with
			// drawHeight 400 and a 500-pixel cache, a strength of 900 lands at y = 500 - 200 =
			// 300.
			tempF = heigth - (int) (((float) strengthMax[i]) / 1800*drawHeight );
			tempV = heigth - (int) (((float) speedMax[i]) / 24000*drawHeight );
			pathF.lineTo(x, tempF);
			pathV.lineTo(x, tempV) ;
		}

		// Y of the newest sample on each curve, used for the peak dot until the peak index is
		// reached.
		tempMAXF = heigth - (int) (((float) strengthMax[countLen]) / 1800*drawHeight );
		tempMAXV = heigth - (int) (((float) speedMax[countLen]) / 24000*drawHeight );
		
			if( !is_RotaryArm )					
			{
				// Until the animation reaches the tap moment, the line and ring markers ride on
				// the newest sample; after that they stay at the tap moment.
				if (countLen >= mMomment ) {
					pathLine.moveTo(mMomment  * weight, heigth );
					pathLine.lineTo(mMomment  * weight, ( point16[1]-pointX[1] )/15);
					pointOfF.x = (int) (mMomment  * weight);
					pointOfF.y = heigth - (int) (((float) strengthMax[mMomment ]) / 1800*drawHeight );
					
					pointOfV.x = (int) (mMomment  * weight) ;
					pointOfV.y = heigth - (int) (((float) speedMax[mMomment ]) / 24000*drawHeight);
				} else {
					pathLine.moveTo(countLen * weight, heigth );
					pathLine.lineTo(countLen * weight,  ( point16[1]-pointX[1] )/15 );
					
					pointOfF.x = (int) (countLen * weight) ;
					pointOfF.y = heigth - (int) (((float) strengthMax[countLen]) / 1800*drawHeight );
					
					pointOfV.x = (int) (countLen * weight) ;
					pointOfV.y = heigth - (int) (((float) speedMax[countLen]) / 24000*drawHeight );
				}

				// Outside rotary-arm mode the strength curve is drawn; the speed curve is always
				// drawn.
				cacheCanvas.drawPath(pathF, mPaintF);
			}
			
				cacheCanvas.drawPath(pathV, mPaintV);
			
			if( !is_RotaryArm )		
			{
					cacheCanvas.drawPath(pathLine, mPaintLine);
					// The line paint switches to fill for the rings: a translucent white disc of
					// radius 10 under a disc of radius 6 in the line color. Its stroke style is
					// restored afterwards.
					mPaintLine.setStyle( Paint.Style.FILL );
					mPaintLine.setColor( 0x88ffffff );
					
					cacheCanvas.drawCircle( pointOfF.x  , pointOfF.y, 
							10, mPaintLine);	
					cacheCanvas.drawCircle( pointOfV.x  , pointOfV.y , 
							10, mPaintLine);
					mPaintLine.setColor( 0xff12dbe3 );
					cacheCanvas.drawCircle( pointOfF.x  , pointOfF.y, 
							6, mPaintLine);	
					cacheCanvas.drawCircle( pointOfV.x  , pointOfV.y , 
							6, mPaintLine);				    
			}
			
				mPaintLine.setStyle( Paint.Style.STROKE );				
				mPaintV.setStyle( Paint.Style.FILL );
		    	if( !is_RotaryArm ){
		    		mPaintF.setStyle( Paint.Style.FILL );
		    		// The peak dot follows the curve head until countLen reaches the peak index
		    		// and is then fixed at the peak, so it never appears ahead of the drawn curve.
		    		if( countLen < pointMaxF.x ){
		    			cacheCanvas.drawCircle( countLen * weight, tempMAXF, 7, mPaintF);			    	
		    			cacheCanvas.drawCircle( countLen   * weight , tempMAXF, 7, mPaintF);
		    		}else {
		    			tempMAXF  = heigth - (int) (((float) pointMaxF.y) / 1800 * drawHeight );
		    			cacheCanvas.drawCircle( pointMaxF.x * weight, tempMAXF, 7, mPaintF);			    	
		    			cacheCanvas.drawCircle( pointMaxF.x * weight, tempMAXF, 7, mPaintF);
		    		}
		    	}
		    	
			    if( countLen < pointMaxV.x ){
			    	cacheCanvas.drawCircle( 
			    			countLen * weight, 
			    			tempMAXV  , 
			    			7, 
			    			mPaintV);			    	
			    	cacheCanvas.drawCircle( countLen * weight, 
			    			tempMAXV, 
			    			7, 
			    			mPaintV);
			    }else {
			    	tempMAXV = heigth - (int) (((float) pointMaxV.y) / 24000 * drawHeight );
			    	cacheCanvas.drawCircle( 
			    			pointMaxV.x * weight, 
			    			tempMAXV  , 
			    			7, 
			    			mPaintV);			    	
			    	cacheCanvas.drawCircle( pointMaxV.x * weight, 
			    			tempMAXV, 
			    			7, 
			    			mPaintV);
			    }
			    
		    	// Both curve paints go back to stroke so the next frame draws lines again.
		    	mPaintF.setStyle(Paint.Style.STROKE);	
				mPaintV.setStyle(Paint.Style.STROKE);
				
			    if( !is_RotaryArm )		
			    {
			    	// mBitmapLeft is drawn ending at the marker's x when it fits between the left
			    	// edge and the marker; otherwise mBitmapRight is drawn starting at that x.
			    	if( mBitmapLeft.getWidth( ) < pointOfF.x ){
			        	cacheCanvas.drawBitmap( mBitmapLeft, 
			        			pointOfF.x - mBitmapLeft.getWidth( ) , 
			        			(point16[1]-pointX[1]) / 10, 
			        			mPaintLine );
			    	}else {
			        	cacheCanvas.drawBitmap( mBitmapRight, 		
			        			pointOfF.x, 
			        			(point16[1]-pointX[1]) / 10, 
			        			mPaintLine );			    		
			    	}
			    }

	}
	
     @Override
     protected void onDraw(Canvas canvas) {
         super.onDraw(canvas);

         // Before initVlue there is nothing to copy.
         if( cacheBitmap == null || cacheCanvas == null ){
        	 return ;
         }
         
         //画出cacheBitmap
         canvas.drawBitmap( cacheBitmap , ( point16[0] -  pointX[0] ), ( point16[1]-pointX[1] )/2  , null);
     }
     
     /**
      * Five-point moving average: each inner output is the integer mean of the sample and two
      * neighbours on each side, and the two samples at each end use weighted formulas from nearby
      * samples. Fewer than five samples are copied unchanged. Constant input stays constant: with
      * all 10s, output[0] = (30 + 20 + 10 - 10) / 5 = 10 and output[1] = (160 + 20 + 10 + 10) / 20
      * = 10. Division truncates.
      */
     private void linearSmooth5(int input[], int output[], int length) 
     {
     	int N = length;
     	if (N < 5) {
     		for (int i = 0; i <= N - 1; i++)
     			output[i] = input[i];
     		return;
     	}
     	// Left boundary
     	output[0] = (3 * input[0] + 2 * input[1] + input[2] - input[4]) / 5;
     	output[1] = (16*input[0] + 2*input[1] + input[2] + input[3]) / 20;
     	// Center 
     	for (int i = 2; i <= N - 3; i++) {
     		output[i] = (input[i - 2] + input[i - 1] + input[i] + input[i + 1] + input[i + 2]) / 5;
     	}
     	// Right boundary
     	output[N - 2] = (16*input[N-1] + 2*input[N-2] + input[N-3] + input[N-4]) / 20;
     	output[N - 1] = (3 * input[N - 1] + 2 * input[N - 2] + input[N - 3] - input[N - 5]) / 5;
     }
     
	private int     mSpeedColor ;
	private int     mStrengthColor ;
	/**
	 * Lowers bufData's tap moment by one on each call, so passing the same bufData twice moves it
	 * back twice.
	 */
	public void SetVlue( int[] speed, int[] strength,  Tb_index bufData ) {
		bufData.settap_moment( bufData.gettap_moment() - 1 );
		
		// The raw values at the tap moment are saved before smoothing and written back after, so
		// smoothing does not flatten the value at the tap; only the first getlength() entries are
		// smoothed.
		int[] tempspeed = speed.clone() ;
		int[]tempstrength = strength.clone() ;
		int tempVMax = tempspeed[bufData.gettap_moment()];
		int tempFMax = tempstrength[bufData.gettap_moment()];
		
		speedMax = tempspeed.clone() ;
		linearSmooth5( tempspeed, speedMax, bufData.getlength( ) );
		
		strengthMax = tempstrength.clone() ;
		linearSmooth5( tempstrength, strengthMax, bufData.getlength( ) );
		
		speedMax[bufData.gettap_moment()] = tempVMax ;
		strengthMax[bufData.gettap_moment()] = tempFMax ;
		
		
		mMomment = bufData.gettap_moment() ;
		int indexOfF = 0 , indexOfV = 0 ;
		int tempF = strengthMax[0] ;
		int tempV = speedMax[0] ;
		// Stored switch, default true: when on, the curves grow sample by sample; when off, the
		// final frame is drawn at once.
		bOnOff  = context.getSharedPreferences( "BT", Context.MODE_PRIVATE).getBoolean( "CurveShowRunning", true) ;
			// The strict comparison keeps the first index of the largest value, and a peak at
			// index 0 keeps index 0.
			for( int t=1 ; t< bufData.getlength( ) ; t ++ ){
				if( tempF < strengthMax[t] ){
					tempF = strengthMax[t] ;			 
	   		 		indexOfF = t ;
				}
				if( tempV < speedMax[t] ){
					tempV = speedMax[t] ;
	   		 		indexOfV = t ;			 
				}
			}
		
		pointMaxF.x = indexOfF ;
		pointMaxF.y = tempF ;
		
		pointMaxV.x = indexOfV ;
		pointMaxV.y = tempV ;
		
		weight =  (mWidth - 10) * 1.0f / bufData.getlength( ) ;
		
		// The worker paces the animation with one message per sample count from 1 to length - 1,
		// 10 ms apart, so 200 samples take about two seconds.
		new Thread( new Runnable( ) {
			
			@Override
			public void run() {
				try
				{
					DataLength = bufData.getlength( ) ;
					Log.w("Curva show moment:", "" + mMomment );
					int countLength = 0 ;
					if( bOnOff ) {
					while (countLength < DataLength - 1 )
					{
						countLength ++ ;
						 Message msg = new Message( );
						 msg.what = MESSAGE_UPDATA_UI ;
						 msg.arg1  = countLength ;
						 msg.arg2  = DataLength ;
						 
						 mHandle.sendMessage( msg );
						 Thread.sleep( 10 );
					}
					}else {  
						 // A single message with the last index draws the full curves.
						 countLength = DataLength - 1 ;
							 Message msg = new Message( );
							 msg.what = MESSAGE_UPDATA_UI ;
							 msg.arg1  = countLength ;
							 msg.arg2  = DataLength ;
							 
							 mHandle.sendMessage( msg );
							 Thread.sleep( 10 );
					}
				} catch (InterruptedException e)
				{
					e.printStackTrace( );
				}
			}
		} ).start( );
	}
}
