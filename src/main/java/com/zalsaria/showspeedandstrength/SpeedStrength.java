/*
 * Custom view that shows a speed value and a strength value as two concentric arcs with their
 * numbers in the middle, over a scaled background image. setLayoutParams sizes a square drawing
 * rectangle, the background copy, an offscreen overlay bitmap and the ring geometry, in that
 * order; DrawCache then paints arcs and text into the overlay, and onDraw stacks background and
 * overlay at the same offset. SetVlue sets target values and either shows them at once or starts a
 * worker thread that steps the displayed counters up and posts redraw messages to a Handler, so
 * drawing stays on the handler's thread.
 */
package com.zalsaria.showspeedandstrength;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zalsaria.holypi.Common;
import com.zalsaria.holypi.R;

public class SpeedStrength extends View {

    /**
     * After a sized layout this is a scaled, upside-down copy of the resource, and the bitmap it
     * replaced is recycled.
     */
    private Bitmap mBitmap;
    /**
     * Square area, in view pixels, where both background and overlay are drawn; it stays empty
     * until a layout with positive width and height.
     */
    private Rect mRectDrawed;
    private int mSpeedDrawed;
    private int mSpeedColor;
    private int mStrengthColor;
    private Handler mHandle = null;
    /**
     * Offscreen overlay that DrawCache clears and repaints; null until the first sized layout,
     * which both DrawCache and onDraw check for.
     */
    private Bitmap mbitmapBuffer;
    private Canvas cacheCanvas = null;
    private Context context = null;
    /**
     * Scale from the 660-unit design square to pixels, set by myPosition from the drawing
     * rectangle's height.
     */
    float weight = 0;

    Paint clearPaint = null;

    /**
     * Read again on each SetVlue call; false shows the values at once instead of animating them.
     */
    private boolean bOnOff = true;

    private Paint mPaintV = null;
    /**
     * Target speed; nCountSpeed is the value currently drawn and climbs toward it. The counters
     * are volatile because the worker thread writes them while the handler's thread reads them.
     */
    private int nSpeed = 0;
    private volatile int nCountSpeed = 0;
    private RectF mSpeedRect = null;
    private float fSpeedWidth = 0;
    private float fTextSizeV = 0;
    private float fUnitSizeV = 0;
    /**
     * Speed that fills a full 360-degree ring; larger values are clamped to a full circle when
     * drawn.
     */
    private final static int MAX_SPEED = 240;

    private Paint mPaintF = null;
    private int nStrength = 0;
    private volatile int nCountStrength = 0;
    RectF mStrengthRect = null;
    float fStrengthWidth = 0;
    private float fTextSizeF = 0;
    private float fUnitSizeF = 0;
    /**
     * Strength that fills the outer ring, so 20 maps to 360 degrees.
     */
    private final static int MAX_STRENGTH = 20;

    static final int MESSAGE_UPDATA_UI = 0x1001; // 消息通知画图

    private boolean bAnimation;

    public SpeedStrength(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Colors default to opaque white when the layout gives none; the attribute array is
        // recycled only after every read from it.
        TypedArray                                                   mTypedArrayAttrList = context.obtainStyledAttributes(
                attrs, R.styleable.SpeedStrength);
        mSpeedColor = mTypedArrayAttrList.getInteger(
                R.styleable.SpeedStrength_speed_color, 0xFFFFFFFF);
        mStrengthColor = mTypedArrayAttrList.getInteger(
                R.styleable.SpeedStrength_strength_color, 0xFFFFFFFF);
        mSpeedDrawed = mTypedArrayAttrList.getInteger(
                R.styleable.SpeedStrength_speeddrawed, 0);
        mTypedArrayAttrList.recycle();
        // Both paints must exist before initView, which sets anti-aliasing and dither on them.
        mPaintF = new Paint();
        mPaintV = new Paint();
        mPaintF.setColor(mStrengthColor);
        mPaintV.setColor(mSpeedColor);
        initView();
    }

    private void initView() {
        // 画笔，用于清除画布至完全透明
        clearPaint = new Paint();
        // 设置模式
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 消息处理
        mHandle = new Handler() {

            // The Handler is built without a Looper argument, so it binds to the thread that
            // constructs the view; worker-thread updates reach DrawCache and invalidate only
            // through this queue.
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_UPDATA_UI:

                        // 绘制图片
                        DrawCache();
                        invalidate();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        bAnimation = true;
        // 画笔
        mPaintF.setAntiAlias(true);
        mPaintF.setDither(true);
        mPaintV.setAntiAlias(true);
        mPaintV.setDither(true);
        // Empty until sized; onDraw still uses its left and top as the background offset.
        mRectDrawed = new Rect(0, 0, 0, 0);
        mBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.vf_bk);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Zero, negative, match-parent or wrap-content sizes skip all sizing and leave the overlay
        // unset, so DrawCache does nothing until a later call with real sizes.
        if ((params.height > 0) && (params.width > 0)) {
            // A later call sizes the image again from the resource, not from the turned copy.
            if (mbitmapBuffer != null) {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vf_bk);
            }
            // Tall or square view: a 1/12 margin on each side and vertical centering give a
            // square, then it is moved up by 35dp. E.g. 1200x1800 gives left 100, right 1100, top
            // 400, bottom 1400, a 1000-pixel square; top and bottom move by the same amount, so
            // the size is kept.
            if (params.width <= params.height) {
                mRectDrawed.left = params.width * 1 / 12;
                mRectDrawed.right = params.width - (params.width * 1 / 12);
                mRectDrawed.top = (params.height - params.width) / 2 + mRectDrawed.left;
                mRectDrawed.bottom = params.height - mRectDrawed.top;
                mRectDrawed.top = mRectDrawed.top - Common.dip2px(context, 35f);
                mRectDrawed.bottom = mRectDrawed.bottom
                        - Common.dip2px(context, 35f);
                // The old bitmap is set aside and recycled only after the scaled copy exists,
                // since resizeBitmap reads from it.
                Bitmap gcBitmap = mBitmap;
                mBitmap = resizeBitmap(mBitmap, mRectDrawed);
                if (!gcBitmap.isRecycled()) {
                    gcBitmap.recycle();
                }
            } else {
                // Wide view: 1/8 of the height as top and bottom margin, centered horizontally;
                // e.g. 1200x800 gives top 100, bottom 700, left 300, right 900, a 600-pixel
                // square, then moved up by 23dp.
                mRectDrawed.top = params.height * 1 / 8;
                mRectDrawed.bottom = params.height - (params.height * 1 / 8);
                mRectDrawed.left = (params.width - params.height) / 2
                        + mRectDrawed.top;
                mRectDrawed.right = params.width - mRectDrawed.left;
                mRectDrawed.top = mRectDrawed.top - Common.dip2px(context, 23f);
                mRectDrawed.bottom = mRectDrawed.bottom
                        - Common.dip2px(context, 23f);
                Bitmap gcBitmap = mBitmap;
                mBitmap = resizeBitmap(mBitmap, mRectDrawed);
                if (!gcBitmap.isRecycled()) {
                    gcBitmap.recycle();
                }
            }
            // The overlay matches the drawing rectangle, so DrawCache works in coordinates local
            // to it and onDraw offsets it by left and top.
            mbitmapBuffer = Bitmap.createBitmap(mRectDrawed.right
                    - mRectDrawed.left, mRectDrawed.bottom - mRectDrawed.top,
                    Bitmap.Config.ARGB_8888);
            // 设置画布
            cacheCanvas = new Canvas();
            // 设置画布的图片
            cacheCanvas.setBitmap(mbitmapBuffer);
            // Ring geometry must be computed before the DrawCache call below, which reads
            // mSpeedRect and mStrengthRect.
            myPosition();

            Log.w("test set layout params", "height:" + params.height
                    + " width:" + params.width);
            Log.w("test rect", "left:" + mRectDrawed.left + " top:"
                    + mRectDrawed.top + "right:" + mRectDrawed.right
                    + " bottom:" + mRectDrawed.bottom);
            super.setLayoutParams(params);
            // 绘制图片
            DrawCache();
        } else {
            super.setLayoutParams(params);
        }
    }

    /**
     * Expects a completed sized layout, because releaseBitmap dereferences its argument and
     * mbitmapBuffer is null before one; a later sized setLayoutParams decodes and builds new
     * bitmaps.
     */
    public void MyGC() {
        releaseBitmap(mBitmap);
        releaseBitmap(mbitmapBuffer);
        System.gc();
    }

    /**
     * Skips bitmaps already recycled, so a second MyGC call recycles nothing.
     */
    private void releaseBitmap(Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background first, then the overlay at the same offset, so arcs and numbers sit on top.
        canvas.drawBitmap(mBitmap, mRectDrawed.left, mRectDrawed.top, null);
        if (mbitmapBuffer != null) {
            canvas.drawBitmap(mbitmapBuffer, mRectDrawed.left, mRectDrawed.top,
                    null);
        }
        super.onDraw(canvas);
    }

    public void DrawCache() {
        // Before the first sized layout there is no canvas or overlay, so redraw messages do
        // nothing.
        if (cacheCanvas == null) {
            return;
        }
        if (mbitmapBuffer != null) {
            // 清除缓存画布
            cacheCanvas.drawPaint(clearPaint);
        } else {
            return;
        }
        // Both rings share this center, (330, 330) in design units, since each rectangle is
        // symmetric about it.
        PointF center = new PointF(mSpeedRect.centerX(), mSpeedRect.centerY());
        // 画力量
        mPaintF.setStyle(Paint.Style.STROKE);
        mPaintF.setStrokeWidth(fStrengthWidth);
        // 绘制度数
        int angle = (nCountStrength * 360) / MAX_STRENGTH;
        // Integer math: strength 5 gives 5*360/20 = 90 degrees; values above 20 are clamped to a
        // full ring.
        if (angle > 360) {
            angle = 360;
        }
        // Canvas angles run clockwise from the 3 o'clock direction, so the arc starts at the
        // bottom of the ring and grows clockwise.
        cacheCanvas.drawArc(mStrengthRect, 90, angle, false, mPaintF);
        // 填充起始点圆点
        double angleX = 270;
        // Dot positions use math-style angles with y flipped (center.y minus sin), where 270
        // degrees is the bottom point, matching the arc's start; the radius is half the rectangle
        // width, the stroke's centerline.
        int o_x = (int) (center.x + Math.cos(angleX * Math.PI / 180)
                * (mStrengthRect.width() / 2));
        int o_y = (int) (center.y - Math.sin(angleX * Math.PI / 180)
                * (mStrengthRect.width() / 2));
        mPaintF.setStyle(Paint.Style.FILL);
        // 画圆点
        cacheCanvas.drawCircle(o_x, o_y, fStrengthWidth / 2, mPaintF);
        // 填充结束点圆点
        if (angle < 360) {
            // At a full ring the end would sit on the start dot, so none is drawn. Subtracting the
            // sweep walks clockwise on screen: a 90-degree sweep gives 180, the ring's left point,
            // where the Canvas arc ends at 90+90.
            angleX = 270 - angle;
            o_x = (int) (center.x + Math.cos(angleX * Math.PI / 180)
                    * (mStrengthRect.width() / 2));
            o_y = (int) (center.y - Math.sin(angleX * Math.PI / 180)
                    * (mStrengthRect.width() / 2));
            // The end dot has radius 5/6 of the stroke width against 1/2 for the start dot, so it
            // stands out as the current value.
            cacheCanvas.drawCircle(o_x, o_y, fStrengthWidth * 5 / 6, mPaintF);
        }

        // 画速度
        mPaintV.setStyle(Paint.Style.STROKE);
        mPaintV.setStrokeWidth(fSpeedWidth);
        // 绘制度数
        angle = (nCountSpeed * 360) / MAX_SPEED;
        if (angle > 360) {
            angle = 360;
        }
        // Same scheme for the inner ring with 240 as a full turn; e.g. speed 120 sweeps 180
        // degrees and its end dot lands at the top (270 - 180 = 90).
        cacheCanvas.drawArc(mSpeedRect, 90, angle, false, mPaintV);
        // 填充起始点圆点
        angleX = 270;
        o_x = (int) (center.x + Math.cos(angleX * Math.PI / 180)
                * (mSpeedRect.width() / 2));
        o_y = (int) (center.y - Math.sin(angleX * Math.PI / 180)
                * (mSpeedRect.width() / 2));
        mPaintV.setStyle(Paint.Style.FILL);
        // 画圆点
        cacheCanvas.drawCircle(o_x, o_y, fSpeedWidth / 2, mPaintV);
        // 填充结束点圆点
        if (angle < 360) {
            angleX = 270 - angle;
            o_x = (int) (center.x + Math.cos(angleX * Math.PI / 180)
                    * (mSpeedRect.width() / 2));
            o_y = (int) (center.y - Math.sin(angleX * Math.PI / 180)
                    * (mSpeedRect.width() / 2));
            cacheCanvas.drawCircle(o_x, o_y, fSpeedWidth * 5 / 6, mPaintV);
        }

        // 绘制力量文本
        mPaintF.setTextAlign(Paint.Align.CENTER);
        mPaintF.setStyle(Paint.Style.FILL);
        mPaintF.setStrokeWidth(0);
        mPaintF.setTextSize(fTextSizeF);
        // The number is centered slightly left of center and 130 design units below it; the "N"
        // label then starts at center.x plus half the number's width, its right edge.
        cacheCanvas.drawText(String.valueOf(nCountStrength),
                (center.x - weight * 3), center.y + (130 * weight), mPaintF);
        float strlen = mPaintF
                .measureText(String.valueOf(nCountStrength));
        mPaintF.setTextAlign(Paint.Align.LEFT);
        mPaintF.setTextSize(fUnitSizeF);
        cacheCanvas.drawText("N", center.x + strlen / 2, center.y
                + (130 * weight), mPaintF);

        // 绘制速度文本
        mPaintV.setTextAlign(Paint.Align.CENTER);
        mPaintV.setStyle(Paint.Style.FILL);
        mPaintV.setTextSize(fUnitSizeV);
        mPaintV.setStrokeWidth(1.0f * weight);
        // Text size must be set before each measureText, since widths depend on it; the unit is
        // measured at unit size before switching to the number size.
        float          unitLen  = mPaintV.measureText("km/h");
        mPaintV.setStrokeWidth(10.0f * weight);
        mPaintV.setTextSize(fTextSizeV);
        float          speedTextLen = mPaintV.measureText(String
                .valueOf(nCountSpeed));
        // Shifting the centered number left by half the unit's width centers number and unit
        // together; the unit then starts at the number's right edge.
        cacheCanvas.drawText(String.valueOf(nCountSpeed),
                (center.x - unitLen / 2), center.y, mPaintV);
        strlen = mPaintV.measureText(String.valueOf(nCountSpeed));
        mPaintV.setTextAlign(Paint.Align.LEFT);
        mPaintV.setTextSize(fUnitSizeV);
        mPaintV.setStrokeWidth(1.0f * weight);
        cacheCanvas.drawText("km/h", center.x + (speedTextLen / 2 - unitLen / 2),
                center.y, mPaintV);
    }

    /**
     * Truncates toward zero as a Java float-to-int cast does; e.g. 2.9 gives 2 and -2.9 gives -2.
     */
    int fton(float f) {
        return (int) f;
    }

    public void myPosition() {
        // All geometry is stated in a 660-unit square scaled by the rectangle's height; e.g.
        // height 1000 gives weight about 1.515, so the outer ring's 17-unit stroke is about 25.8
        // pixels.
        weight = mRectDrawed.height() / 660.0f;
        // Outer ring for strength has radius 253 units and inner ring for speed 188.5 units, both
        // centered at 330.
        mStrengthRect = new RectF(77 * weight, 77 * weight, 583 * weight,
                583 * weight);
        mSpeedRect = new RectF(141.5f * weight, 141.5f * weight, 518.5f
                * weight, 518.5f * weight);
        fStrengthWidth = 17 * weight;
        fSpeedWidth = 35 * weight;
        fTextSizeV = 100 * weight;
        fUnitSizeV = 30 * weight;
        fTextSizeF = 75 * weight;
        fUnitSizeF = 25 * weight;
    }

    // 设置速度与力量
    public void SetVlue(int speed, int strength) {
        // Targets and counters change together under the view's lock, the same lock the worker
        // takes for each step.
        synchronized (this) {
            nStrength = strength;
            nSpeed = speed;
            nCountSpeed = 0;
            nCountStrength = 0;
        }
        // A missing key reads as true, which means animate.
        bOnOff = context.getSharedPreferences("BT",
                Context.MODE_PRIVATE).getBoolean("SpeedStrengthRunning", true);
        if (bOnOff == false) {
            // No animation: counters jump to the targets and a single redraw is posted.
            nCountSpeed = speed;
            nCountStrength = strength;
            Message msgMessage = new Message();
            msgMessage.what = MESSAGE_UPDATA_UI;
            mHandle.sendMessage(msgMessage);
        } else {
            // A new thread is started on every call, and older threads are not stopped, so
            // overlapping calls share the same counters and take turns to step them.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // 5毫秒刷新
                    try {
                        int nTemp = 0;
                        // Each pass steps speed by one, but strength only on every fourth pass
                        // (nTemp counts 0 to 3); e.g. speed 100 with strength 10 ends after 100
                        // passes, while strength 30 with speed 50 needs 120.
                        while (true) {
                            synchronized (SpeedStrength.this) {
                                if (nCountStrength < nStrength && nTemp == 3) {
                                    nTemp = 0;
                                    nCountStrength++;
                                } else {
                                    nTemp++;
                                }
                                if (nCountSpeed < nSpeed) {
                                    nCountSpeed++;
                                }
                            }
                            // A redraw message is posted on every pass, even when neither counter
                            // moved.
                            Message msgMessage = new Message();
                            msgMessage.what = MESSAGE_UPDATA_UI;
                            mHandle.sendMessage(msgMessage);
                            // Targets of zero or less are met at once, so the thread posts one
                            // redraw and ends.
                            if ((nCountStrength >= nStrength)
                                    && (nCountSpeed >= nSpeed)) {
                                break;
                            }
                            Thread.sleep(5);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * Scales each axis separately to the rectangle, so the aspect ratio is not kept, then turns
     * the image 180 degrees; e.g. a 400x300 source into a 1000x1000 rectangle scales by 2.5 and
     * about 3.33. A null bitmap returns null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, Rect rect) {
        Bitmap resizeBitmap = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int newWidth = rect.width();
            int newHeight = rect.height();
            float scaleWidth = (float) newWidth / width;
            float scaleHeight = (float) newHeight / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    matrix, true);
        }
        return resizeBitmap;
    }
}
