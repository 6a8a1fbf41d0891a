/*
 * Draws a grouped bar chart of one game's shot counts, with a forehand bar and a backhand bar for
 * each of five shot types. setValue resets the counters, reads the game's Tb_index records from
 * InaccountDAO between its start and end times, tallies them by hand and shot type, then calls
 * invalidate. onDraw works out the layout from the view size on its first call with a non-zero
 * size. It then builds the ten bars left to right, each placed from the previous bar's right edge,
 * and draws each count above its bar and each group label below the baseline.
 */
package com.zalsaria.gamedata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.dao.Tb_games;
import com.zalsaria.holypi.Common;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.Tb_index;

import java.util.List;

/**
 * onDraw allocates ten RectF objects on every frame, and this annotation silences the lint warning
 * about that.
 */
@SuppressLint("DrawAllocation")
public class MyChart extends View{

	/**
	 * Serves two roles: it is the count divisor when scaling bars, and the pixel cap on bar
	 * height. With baseline 500, a count of 9 gives 9 / 180 * 500 = 25 px, and any count of 65 or
	 * more reaches the 180 px cap, so such bars all look the same.
	 */
	private final static float MAX_HEIGHT = 180.0f;
    //控件高度,宽度,父级Context
    private int height = 0;
    /**
     * Zero in both width and height marks the layout as not yet computed. Once set, these values
     * are never refreshed, so later size changes keep the first layout.
     */
    private int width = 0;
    /**
     * Kept for the DAO created in setValue and for the dip2px calls made while drawing.
     */
    private Context context = null;
    //画正手柱形图所用画笔
    private Paint mPaintForehand = null;
    /**
     * Comes from the MyChart_forhandcolor attribute and defaults to white; the text paint uses it
     * as well.
     */
    private int ForehandColor = 0;
    //画反手柱形图所用画笔
    private Paint mPaintBackhand = null;
    /**
     * Defaults to 0x33FFFFFF, which is ARGB white at low alpha, so backhand bars show as
     * translucent.
     */
    private int BackhandColor = 0;
    //组间隔
    private float groupGap = 0.0f;
    //正手柱宽
    private float forehandBarWidth = 0.0f;
    //正反手间隔
    private float barGap = 0.0f;
    //反手柱宽
    private float backhandBarWidth = 0.0f;
    //基准线
    private float baseline = 0.0f;
    //画数字各种球型所用画笔
    Paint mTextPaint = null;
    /**
     * Reused for every group label position, so labels cost no per-frame allocation.
     */
    PointF textPoint = null;
    //各项正手,反手数值
    private int fCount = 0;
    /**
     * Per-type counters; the f and b prefixes select the forehand or backhand bar. setValue fills
     * them and onDraw only reads them.
     */
    private int fGaoyuan = 0;
    private int fKousha = 0;
    private int fTiaoqiu = 0;
    private int fChuoqiu = 0;
    private int fDiaoqiu = 0;
    private int fTuiqiu = 0;
    private int bCount = 0;
    private int bGaoyuan = 0;
    private int bKousha = 0;
    private int bTiaoqiu = 0;
    private int bChuoqiu = 0;
    private int bDiaoqiu = 0;
    private int bTuiqiu = 0;

	//构造函数
	public MyChart(Context context, AttributeSet attrs) {
		// This two-argument form is the constructor used when the view is inflated from XML with
		// attributes.
		super(context, attrs);
		this.context = context;
		//画正手柱形图所用画笔
        mPaintForehand = new Paint();
        //画反手柱形图所用画笔
        mPaintBackhand = new Paint();
        //画数字各种球型所用画笔
        mTextPaint = new Paint();
		textPoint = new PointF();
		//加载配置
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MyChart);
		//加载正手颜色
		ForehandColor = arr.getInteger(R.styleable.MyChart_forhandcolor, android.graphics.Color.WHITE);
        //加载反手颜色
		BackhandColor = arr.getInteger(R.styleable.MyChart_backhandcolor, 0x33FFFFFF);
		// Both colours are read before the TypedArray is recycled, and initPaint must come after
		// that because it uses them.
		arr.recycle();
		initPaint();
	}
	
	//初始化画笔
	private void initPaint() {
		//初始化正手画笔
        mPaintForehand.setColor(ForehandColor);
        //初始化反手画笔
        mPaintBackhand.setColor(BackhandColor);
        //设置画笔风格(FILL_AND_STROKE/FILL/STROKE)
        mPaintForehand.setStyle(Paint.Style.FILL);
        mPaintBackhand.setStyle(Paint.Style.FILL);
        //设置画笔抗锯齿
        mPaintForehand.setAntiAlias(true);
        mPaintBackhand.setAntiAlias(true);
		//设置画字的画笔
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Count and label text is 15 dip, passed through Common.dip2px, and is centred on the x
		// given to drawText.
		mTextPaint.setTextSize(Common.dip2px(context, 15));
		mTextPaint.setColor(ForehandColor);
		mTextPaint.setAntiAlias(true);
	}
	
	//对统计结果进行封装
	public void setValue(Tb_games mGames, boolean bLeft) {
		//初始化各项值
		fCount = 0;
		fGaoyuan = 0;
		fKousha = 0;
		fTiaoqiu = 0;
		fChuoqiu = 0;
		fDiaoqiu = 0;
		fTuiqiu = 0;
		bCount = 0;
		bGaoyuan = 0;
		bKousha = 0;
		bTiaoqiu = 0;
		bChuoqiu = 0;
		bDiaoqiu = 0;
		bTuiqiu = 0;
		if(mGames == null) {
			invalidate();
			return;
		}
		// A new DAO is opened on each call and closed after the tally.
		InaccountDAO controlDAO = new InaccountDAO(context);
		List<Tb_index> listIndex = controlDAO.getGameData(mGames.getStartTime(), mGames.getEndTime());
        // bLeft swaps the hand mapping. When it is true, records whose getFore_back_hand() is 2
        // count as forehand and all others as backhand; when false, 2 counts as backhand. Any
        // value other than 2, not only one particular value, falls to the other side.
        if(bLeft) {
            for(Tb_index tempIndex : listIndex) {
                if(tempIndex.getFore_back_hand() == 2) {
                    switch(tempIndex.getshot_type()) {
                        // Shot types 1 and 2 both add to the same Kousha bar.
                        case 1:
                            fKousha++;
                            break;
                        case 2:
                            fKousha++;
                            break;
                        case 3:
                            fTiaoqiu++;
                            break;
                        case 4:
                            fChuoqiu++;
                            break;
                        case 5:
                            fTuiqiu++;
                            break;
                        case 6:
                            fDiaoqiu++;
                            break;
                    }
                    // The total rises even for shot types outside 1 to 6, which reach no case, so
                    // fCount can exceed the sum of the per-type counters.
                    fCount++;
                } else {
                    switch(tempIndex.getshot_type()) {
                        case 1:
                            bKousha++;
                            break;
                        case 2:
                            bKousha++;
                            break;
                        case 3:
                            bTiaoqiu++;
                            break;
                        case 4:
                            bChuoqiu++;
                            break;
                        case 5:
                            bTuiqiu++;
                            break;
                        case 6:
                            bDiaoqiu++;
                            break;
                    }
                    // The backhand total follows the same rule and also counts unmatched shot
                    // types.
                    bCount++;
                }
            }
        } else {
            // This mirrors the branch above with f and b exchanged.
            for(Tb_index tempIndex : listIndex) {
                if(tempIndex.getFore_back_hand() == 2) {
                    switch(tempIndex.getshot_type()) {
                        case 1:
                            bKousha++;
                            break;
                        case 2:
                            bKousha++;
                            break;
                        case 3:
                            bTiaoqiu++;
                            break;
                        case 4:
                            bChuoqiu++;
                            break;
                        case 5:
                            bTuiqiu++;
                            break;
                        case 6:
                            bDiaoqiu++;
                            break;
                    }
                    bCount++;
                } else {
                    switch(tempIndex.getshot_type()) {
                        case 1:
                            fKousha++;
                            break;
                        case 2:
                            fKousha++;
                            break;
                        case 3:
                            fTiaoqiu++;
                            break;
                        case 4:
                            fChuoqiu++;
                            break;
                        case 5:
                            fTuiqiu++;
                            break;
                        case 6:
                            fDiaoqiu++;
                            break;
                    }
                    fCount++;
                }
            }
        }

		// The DAO is closed after the loop and before invalidate, so the redraw only reads
		// counters in memory.
		controlDAO.close();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//初始化高度（保证只执行一次）
		if(width == 0 && height == 0) {
			//获得控件高度
			width = getWidth();
			height = getHeight();
			groupGap = 0.08024691f * width;
			forehandBarWidth = 0.055555556f * width;
			barGap = 0.012345679f * width;
			backhandBarWidth = 0.037037037f * width;
			// The bottom sixth of the height is kept for the labels. With height 600, the baseline
			// is 600 - 100 = 500, and bars grow upward from it.
			baseline = height * 1.0f / 6;
			baseline = height - baseline;
		}
		// The view has not been laid out yet, so nothing is drawn. If only one of width and height
		// is zero, layout still proceeds.
		if(width == 0 && height == 0) {
			super.onDraw(canvas);
			return;
		}
		float temp;
		//高位击球（正反手）
		temp = fKousha / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		// Each rectangle's left edge comes from the previous rectangle's right edge plus groupGap
		// or barGap. Changing one width therefore shifts every bar after it.
		RectF rectKoushaf = new RectF(groupGap, baseline - temp, groupGap + forehandBarWidth, baseline);
		temp = bKousha / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		// The backhand bar sits barGap to the right of its forehand partner, and both share the
		// same baseline as their bottom.
		RectF rectKoushab = new RectF(rectKoushaf.right + barGap, baseline - temp, rectKoushaf.right + barGap + backhandBarWidth, baseline);
		//挑球（正反手）
		temp = fTiaoqiu / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		RectF rectTiaoqiuf = new RectF(rectKoushab.right + groupGap, baseline - temp, rectKoushab.right + groupGap + forehandBarWidth, baseline);
		temp = bTiaoqiu / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		RectF rectTiaoqiub = new RectF(rectTiaoqiuf.right + barGap, baseline - temp, rectTiaoqiuf.right + barGap + backhandBarWidth, baseline);
		//搓球（正反手）
		temp = fChuoqiu / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		RectF rectChuoqiuf = new RectF(rectTiaoqiub.right + groupGap, baseline - temp, rectTiaoqiub.right + groupGap + forehandBarWidth, baseline);
		temp = bChuoqiu / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		RectF rectChuoqiub = new RectF(rectChuoqiuf.right + barGap, baseline - temp, rectChuoqiuf.right + barGap + backhandBarWidth, baseline);
		//吊球（正反手）
		temp = fDiaoqiu / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		RectF rectDiaoqiuf = new RectF(rectChuoqiub.right + groupGap, baseline - temp, rectChuoqiub.right + groupGap + forehandBarWidth, baseline);
		temp = bDiaoqiu / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		RectF rectDiaoqiub = new RectF(rectDiaoqiuf.right + barGap, baseline - temp, rectDiaoqiuf.right + barGap + backhandBarWidth, baseline);
		//推球（正反手）
		temp = fTuiqiu / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		RectF rectTuiqiuf = new RectF(rectDiaoqiub.right + groupGap, baseline - temp, rectDiaoqiub.right + groupGap + forehandBarWidth, baseline);
		temp = bTuiqiu / MAX_HEIGHT * baseline;
		if(temp > MAX_HEIGHT) {
			temp = MAX_HEIGHT;
		}
		RectF rectTuiqiub = new RectF(rectTuiqiuf.right + barGap, baseline - temp, rectTuiqiuf.right + barGap + backhandBarWidth, baseline);
		//开始画各个矩形和数字
		canvas.drawRect(rectKoushaf, mPaintForehand);
		// Each count is drawn 5 dip above the top of its bar and centred on the bar. A zero count
		// has its bar top at the baseline, so the number sits just above that line.
		canvas.drawText(fKousha + "", rectKoushaf.centerX(), rectKoushaf.top - Common.dip2px(context, 5), mTextPaint);
		canvas.drawRect(rectKoushab, mPaintBackhand);
		canvas.drawText(bKousha + "", rectKoushab.centerX(), rectKoushab.top - Common.dip2px(context, 5), mTextPaint);
		// Each group label is centred between the two bar centres and drawn 17 dip below the
		// baseline, inside the space kept below it.
		textPoint.x = (rectKoushaf.centerX() + rectKoushab.centerX()) / 2;
		textPoint.y = rectKoushab.bottom + Common.dip2px(context, 17);
		canvas.drawText("高位击球", textPoint.x, textPoint.y, mTextPaint);
		canvas.drawRect(rectTiaoqiuf, mPaintForehand);
		canvas.drawText(fTiaoqiu + "", rectTiaoqiuf.centerX(), rectTiaoqiuf.top - Common.dip2px(context, 5), mTextPaint);
		canvas.drawRect(rectTiaoqiub, mPaintBackhand);
		canvas.drawText(bTiaoqiu + "", rectTiaoqiub.centerX(), rectTiaoqiub.top - Common.dip2px(context, 5), mTextPaint);
		textPoint.x = (rectTiaoqiuf.centerX() + rectTiaoqiub.centerX()) / 2;
		textPoint.y = rectTiaoqiub.bottom + Common.dip2px(context, 17);
		canvas.drawText("挑球", textPoint.x, textPoint.y, mTextPaint);
		canvas.drawRect(rectChuoqiuf, mPaintForehand);
		canvas.drawText(fChuoqiu + "", rectChuoqiuf.centerX(), rectChuoqiuf.top - Common.dip2px(context, 5), mTextPaint);
		canvas.drawRect(rectChuoqiub, mPaintBackhand);
		canvas.drawText(bChuoqiu + "", rectChuoqiub.centerX(), rectChuoqiub.top - Common.dip2px(context, 5), mTextPaint);
		textPoint.x = (rectChuoqiuf.centerX() + rectChuoqiub.centerX()) / 2;
		textPoint.y = rectChuoqiub.bottom + Common.dip2px(context, 17);
		canvas.drawText("搓球", textPoint.x, textPoint.y, mTextPaint);
		canvas.drawRect(rectDiaoqiuf, mPaintForehand);
		canvas.drawText(fDiaoqiu + "", rectDiaoqiuf.centerX(), rectDiaoqiuf.top - Common.dip2px(context, 5), mTextPaint);
		canvas.drawRect(rectDiaoqiub, mPaintBackhand);
		canvas.drawText(bDiaoqiu + "", rectDiaoqiub.centerX(), rectDiaoqiub.top - Common.dip2px(context, 5), mTextPaint);
		textPoint.x = (rectDiaoqiuf.centerX() + rectDiaoqiub.centerX()) / 2;
		textPoint.y = rectDiaoqiub.bottom + Common.dip2px(context, 17);
		canvas.drawText("吊球", textPoint.x, textPoint.y, mTextPaint);
		canvas.drawRect(rectTuiqiuf, mPaintForehand);
		canvas.drawText(fTuiqiu + "", rectTuiqiuf.centerX(), rectTuiqiuf.top - Common.dip2px(context, 5), mTextPaint);
		canvas.drawRect(rectTuiqiub, mPaintBackhand);
		canvas.drawText(bTuiqiu + "", rectTuiqiub.centerX(), rectTuiqiub.top - Common.dip2px(context, 5), mTextPaint);
		textPoint.x = (rectTuiqiuf.centerX() + rectTuiqiub.centerX()) / 2;
		textPoint.y = rectTuiqiub.bottom + Common.dip2px(context, 17);
		canvas.drawText("推球", textPoint.x, textPoint.y, mTextPaint);
		// The chart is drawn before super.onDraw is called, and the base View.onDraw draws nothing
		// of its own.
		super.onDraw(canvas);
	}
}
