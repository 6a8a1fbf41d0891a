/*
 * Shows a refresh icon on a transparent surface above the window and spins it while a flag is set.
 * The constructor loads and scales the bitmap and registers for surface callbacks. surfaceCreated
 * draws the still icon once and starts a drawing loop on its own thread, and surfaceDestroyed ends
 * that loop. startRotate and stopRotate only flip the flag the loop polls, so callers on the UI
 * thread never draw.
 */
package com.zalsaria.userrank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalsaria.holypi.Common;
import com.zalsaria.holypi.R;

public class DrawSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "DrawSV";
	private Context context = null;
	
	/**
	 * Loop condition for the drawing thread; surfaceDestroyed clears it and surfaceCreated sets it
	 * again before starting a new thread.
	 */
	private boolean runFlag = true;

	private Bitmap rotateImg;
	private Thread myThread;
	protected SurfaceHolder holder;

	/**
	 * Read by the drawing loop on each pass; while it is false the loop only sleeps 100 ms, so a
	 * change shows within about one pass.
	 */
	private boolean bRotate = false;

	public DrawSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		rotateImg = BitmapFactory.decodeResource(getResources(), R.drawable.rank_flush_btn);
		// Scaled to 90x45 dp; the rectangle locked for drawing is the bitmap's own size.
		rotateImg = Bitmap.createScaledBitmap(rotateImg, Common.dip2px(context, 90.0F), Common.dip2px(context, 45.0F), true);

		holder = this.getHolder();
		holder.addCallback(this);
		// A transparent format with the surface on top lets the window behind show through
		// wherever the icon leaves no pixels.
		holder.setFormat(PixelFormat.TRANSPARENT);
		this.setZOrderOnTop(true);
		myThread = new Thread(new MyThread()); // 创建一个绘图线程

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		Log.v(TAG, "DrawSV:surfaceChanged...");
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		Log.v(TAG, "DrawSV:surfaceCreated...");
		Paint p = new Paint();
		Canvas canvas=holder.lockCanvas(new Rect(0, 0, rotateImg.getWidth(), rotateImg.getHeight()));// 关键:获取画布
		Matrix matrix = new Matrix();
		matrix.postRotate(0, rotateImg.getWidth() / 2, rotateImg.getHeight() / 2);
		canvas.drawBitmap(rotateImg, matrix, p);
		holder.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
		// A Thread can be started only once, so each new surface gets a new drawing thread.
		runFlag = true;
		myThread = new Thread(new MyThread());
		myThread.start(); // 启动线程
		Log.w("myThread","start");
	}
	
	public void startRotate(){
		if(!bRotate){
			bRotate=true;
		}
	}
	
	public void stopRotate(){
		if(bRotate){
			bRotate=false;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		Log.v(TAG, "DrawSV:surfaceDestroyed...");
		runFlag = false;
		myThread.interrupt();// 若是在休眠状态,则进行打断!
		Log.w("myThread","interrupt");
	}

	public boolean isRotating(){
		return bRotate;
	}
	
	
	// 绘图线程类
	class MyThread implements Runnable {
		@Override
		public void run() {
			Canvas canvas = null;
			int angle = 0;
			Paint mPaint = new Paint();
			Paint paint=new Paint();
			// CLEAR paint wipes the locked rectangle to transparent each frame, so earlier rotated
			// frames do not stay visible.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));// 清屏
			while (runFlag) {
				try {
					if(bRotate){
						canvas = holder.lockCanvas(new Rect(0, 0, rotateImg.getWidth(), rotateImg.getHeight()));// 关键:获取画布   
						Matrix matrix = new Matrix();
						// Each frame turns the icon 25 degrees about its centre; after 15 frames
						// angle is 375, drawn as 375 % 360 = 15 degrees.
						angle = angle + 25;
						matrix.postRotate(angle % 360, rotateImg.getWidth() / 2, rotateImg.getHeight() / 2);
						matrix.postTranslate(0, 0);
						canvas.drawPaint(paint);
						canvas.drawBitmap(rotateImg, matrix, mPaint);			
			
						// The canvas is posted before the sleep, so an interrupt there leaves it
						// unlocked.
						holder.unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
						Thread.sleep(50);// 睡眠时间为50毫秒
					}else{
						Thread.sleep(100);// 睡眠时间为100毫秒
					}
				} catch (Exception err) {
					Log.v(TAG, "DrawSurfaceView：绘制失败...");
				}
			}
		}

	}
}
