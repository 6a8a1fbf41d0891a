/*
 * Shows one stroke's data on two swipeable pages: speed and strength curves on page 0, and five
 * star ratings plus a text remark on page 1. Other code posts a Tb_index to the static mHandler as
 * RECV_DATA. The handler feeds the speed and strength views, grades the stroke in ToGrade and
 * saves the scored record. The pager adapter looks up each page's widgets only when it builds that
 * page. A polling thread waits until page 0 has a real width and then sends SETVLUE_UI, so
 * initVlue measures screen positions only after layout.
 */
package com.zalsaria.uipage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalsaria.dao.InaccountDAO;
import com.zalsaria.holypi.Common;
import com.zalsaria.holypi.CommunicationClass;
import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;
import com.zalsaria.holypi.Tb_index;
import com.zalsaria.showspeedandstrength.SpeedStrength;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen showing speed/strength curves for one stroke on page 0 and per-aspect ratings with a
 * comment on page 1. Static mHandler lets other code post RECV_DATA here; it is replaced on every
 * onCreate and cleared when the page is destroyed.
 */
public class SinglePager extends Activity {
    
    
    
    public static ViewPager vpPager2 = null;	                                   //单击执行ViewPager
    public static boolean testShow = false;
    public static Handler mHandler = null;                                         //消息处理对象
    
    /**
     * Holds the pages in position order: index 0 is the curve page and index 1 is the grade page.
     */
    private ArrayList<View> listViews = null;                                      //子界面ArrayList
    
    private FrameLayout pagerLayout = null;                                        //ViewPager布局
    private ImageView pageBtn1 = null;	                                       //第一个页面选择按钮对象
    private ImageView pageBtn2 = null;	                                       //第二个页面选择按钮对象
    private SpeedStrength mSpeedStrength = null;                                   //显示力度速度自定义View
    private Context context = null;
    
    int mWidth = 0;	                                   //自定义View的宽
    /**
     * Each point array has two slots that getLocationOnScreen fills with x and y; they are
     * allocated in initUI, before initVlue can run.
     */
    int[] pointX = null;                                                           //获取速度力度显示坐标轴
    int[] point0 = null;                                                           //ImageView0坐标
    int[] point4 = null;                                                           //ImageView4坐标
    int[] point8 = null;                                                           //ImageView8坐标
    int[] point12 = null;                                                          //ImageView12坐标
    int[] point16 = null;                                                          //ImageView16坐标
    
    CurveShow mCurve = null;                                                       //自定义堆叠显示View
    FrameLayout mFrameLayoutX = null;                                              //自定显示图Table堆叠ViewGroup
    
    ImageView mImgeView0 = null;                                                   //UI基表0
    ImageView mImgeView4 = null;                                                   //UI基表4
    ImageView mImgeView8 = null;                                                   //UI基表8
    ImageView mImgeView12 = null;                                                  //UI基表12
    ImageView mImgeView16 = null;                                                  //UI基表16
    
    /**
     * The message's obj must be a Tb_index; strokes with shot type 7 or higher are ignored.
     */
    public static final int RECV_DATA = 0x10002;	                           //收到一组击球数据
    private static final int SETVLUE_UI = 0x10001;	                           //UI初始完成
    
    private RatingBar Rating1 = null;                                              //评分
    private RatingBar Rating2 = null;                                              //评分
    private RatingBar Rating3 = null;                                              //评分
    private RatingBar Rating4 = null;                                              //评分
    private RatingBar Rating5 = null;                                              //评分
    private TextView tvAsess = null;	                                   //显示评语
    
    private final int TEST_V = 450; //测试
    private final int TEST_F = 120; //测试

    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_show);
        context = this;
        // The page buttons come from the activity layout, so they can be found at once; page
        // widgets are bound later by the adapter.
        MyfindViewById();
        
        initUI();   //加载viewpager
        
        
        // The no-argument Handler binds to the looper of the thread running onCreate, so both
        // message kinds run on the UI thread even when sent from the polling thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch(msg.what)
                {
                case SETVLUE_UI:
                    initVlue();	//初始化页1
                    break;
                case RECV_DATA:
                    Tb_index tb_index = (Tb_index) msg.obj;
                    if(tb_index.getshot_type() < 7) {
                        // The curve and rating widgets used here are set only after the adapter
                        // has built pages 0 and 1.
                        mSpeedStrength.SetVlue(tb_index.getspeed(), tb_index.getpower());
                        mCurve.SetVlue(CommunicationClass.Hand_V_Total_Matrix, CommunicationClass.Hand_F_Total_Matrix, tb_index);
                        ToGrade(CommunicationClass.Hand_V_Total_Matrix, CommunicationClass.Hand_F_Total_Matrix, tb_index);
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };
        
        //开启一个线程来保证UI初始准确
        // The poll ends once this screen's handler is no longer the shared one.
        final Handler handler = mHandler;
        new Thread(new Runnable() {
            public void run() {
                try {
                    while(handler == mHandler) {
                        // mImgeView16 stays null until the adapter builds page 0, and its width
                        // stays 0 until the first layout pass.
                        if(mImgeView16 != null) {
                            mWidth = mImgeView16.getRight() - mImgeView16.getLeft();
                            if(mWidth != 0) {  //取到宽度后通知UI初始化并结束线程
                                Message msg = new Message();
                                msg.what = SETVLUE_UI;
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                        // Checks again every 500 ms until both conditions hold.
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    
    
    
    //初始化控件
    void initUI() {
        pagerLayout = (FrameLayout) findViewById(R.id.frameLayoutid);      //pager
        
        vpPager2 = (MyViewPager2) findViewById(R.id.myvpager2);
        
        mSpeedStrength = (SpeedStrength) findViewById(R.id.speedStrengthid);         //自定义view初始化
        ViewGroup.LayoutParams    params = vpPager2.getLayoutParams();
        // For example, with Common.height 1920 the pager gets 640 and the speed and strength view
        // gets 1152.
        params.height = Common.height / 3;                      //设置ViewPager的高度
        vpPager2.setLayoutParams(params);
        params = mSpeedStrength.getLayoutParams();
        params.height = 3 * Common.height / 5;                //设置速度力度显示图高度
        params.width = Common.width;
        mSpeedStrength.setLayoutParams(params);
        

        
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        listViews.add(mInflater.inflate(R.layout.speed_strength, null));          //子界面1
        listViews.add(mInflater.inflate(R.layout.grade, null));                           //子界面2
        
        // The adapter's instantiateItem calls initViewPager1 and initViewPager2, so the page
        // fields are bound only when the pager builds those pages.
        vpPager2.setAdapter(new MyPagerAdapter(listViews));
        vpPager2.setCurrentItem(0);
        vpPager2.setOnPageChangeListener(new MyOnPageChangeListener());
        
        pointX = new int[2];
        point0 = new int[2];
        point4 = new int[2];
        point8 = new int[2];
        point12 = new int[2];
        point16 = new int[2];
        
        
    }
    
    
    @Override
    protected void onDestroy() {
        // Both custom views have their own cleanup; mCurve can still be null if page 0 was never
        // built.
        if(mSpeedStrength != null) {
            mSpeedStrength.MyGC();
        }
        
        if(mCurve != null) {
            mCurve.MyGC();
        }
        // A newer main screen's page may already hold the shared fields.
        if(getParent() == MainActivity.main_act) {
            mHandler = null;
            vpPager2 = null;
        }
        
        super.onDestroy();
    }
    
    
    
    
    //获取页面选择按钮
    private void MyfindViewById() {
        pageBtn1 = (ImageView) findViewById(R.id.page1);
        pageBtn2 = (ImageView) findViewById(R.id.page2);

    }
    
    
    /**
     * Computes five grades from 0 to 4 for the stroke from the speed and strength arrays, the tap
     * moment and gyro row 1. It shows them on the rating bars, writes a remark, stores a weighted
     * score on tempIndex and passes the record to the DAO.
     */
    private void ToGrade(int[] speed,int[] strength,Tb_index tempIndex) {
        // Only the first getlength() entries of each clone are read.
        int[] Speed = speed.clone();//蕴含峰值和拐点
        int[] Strength = strength.clone();//峰值和拐点
        
        int maxSpeed = 0;//最大速度
        int indexMaxSpeed = 0;//最大速度的时刻
        int maxStrength = 0;//最大力度
        int indexMaxStrength = 0;//最大力度的时刻
        // Maxima start at 0 and use strict less-than, so a tie keeps the earliest index, and all
        // non-positive samples leave the index at 0.
        for (int i = 0; i < tempIndex.getlength(); i++) {//取峰值和力度最值以及其时刻
            if (maxSpeed < Speed[i]) {
                    maxSpeed = Speed[i];
                    indexMaxSpeed = i;
            }
            if (maxStrength < Strength[i]) {
                maxStrength = Strength[i];
                indexMaxStrength = i;
            }
        }
        // Adds both peak offsets from the tap moment. For example, tap 20 with the speed peak at
        // 21 and the strength peak at 19 gives 1 + 1 = 2, which is grade 4.
        int grade1 = Math.abs(tempIndex.gettap_moment() - indexMaxSpeed);//速度力度最值时刻与触球时刻的差值
        grade1 += Math.abs(tempIndex.gettap_moment() - indexMaxStrength);
        if (grade1 >= 0 && grade1 <= 2) {
                grade1 = 4;
        }else if (grade1 > 2 && grade1 <= 5) {
               grade1 = 3;
        }else if (grade1 > 5 && grade1 <= 8) {
               grade1 = 2;
        }else if (grade1 > 8) {
               grade1 = 1;
        }else {
               grade1 = 0;
        }
        // Entry 0 is never written and stays 0, so maxSpeedStep starts at 0 and only real differences
        // 1..tap_moment count.
        int[] delt1Speed = new int[tempIndex.getlength() + 1];//存速度和力度的一阶差分
        int[] delt1Strength = new int[tempIndex.getlength() + 1];
        // delt1Speed[i] is the change from sample i-1 to sample i.
        for (int i = 1; i < tempIndex.getlength(); i++) {
               delt1Speed[i] = Speed[i] - Speed[i - 1];
               delt1Strength[i] = Strength[i] - Strength[i - 1];
        }
        int maxSpeedStep = Math.abs(delt1Speed[0]);
        // Looks only at acceleration up to and including the tap moment, and stays inside the
        // recorded length.
        for (int i = 1; i <= tempIndex.gettap_moment() && i < tempIndex.getlength(); i++) {//加速是否匀加速
               if (maxSpeedStep < Math.abs(delt1Speed[i])) {
                  maxSpeedStep = Math.abs(delt1Speed[i]);
               }
        }
        
        int grade2;
        // For example, a largest step of 85 falls in 80 to 99 and gives grade 3.
        if (maxSpeedStep >= 100) {
               grade2 = 4;
        }else if (maxSpeedStep >= 80 && maxSpeedStep < 100) {
               grade2 = 3;
        }else if (maxSpeedStep >= 60 && maxSpeedStep < 80) {
               grade2 = 2;
        }else if (maxSpeedStep >= 40 && maxSpeedStep < 60) {
               grade2 = 1;
        }else {
               grade2 = 0;
        }
        
        
        // If every step is 0, maxSpeedStep is 0 and peakToStepRatio becomes Infinity or NaN. NaN fails every
        // comparison and falls through to grade 1.
        float peakToStepRatio = (maxSpeed * 1.0f) / maxSpeedStep;//峰值除以最大加速度绝对值，加速时刻在此值范围内0-4
        int grade3;
        // Strokes shorter than 10 samples get grade 3 of 0 whatever the ratio.
        if (tempIndex.getlength() < 10) {
               grade3 = 0;
        }else if (peakToStepRatio <= 4) {
               grade3 = 4;
        }else if ((1 / peakToStepRatio) * 4 * 15 >= 18) {
               grade3 = 4;
        }else if ((1 / peakToStepRatio) * 4 * 15 >= 15) {
               grade3 = 3;
        }else if ((1 / peakToStepRatio) * 4 * 15 >= 12) {
               grade3 = 2;
        }else {
               grade3 = 1;
        }
        
        
        int grade4 = 0;
        // Grade 4 needs at least 15 samples before the tap, because the scan reads delt1Speed from
        // tap-4 back to tap-14; otherwise it stays 0.
        if(tempIndex.gettap_moment() >= 15){
               int minDelt1 = delt1Speed[tempIndex.gettap_moment() - 4];//触球前加速度减速度的最小值
               int minStepOffset = 4;// 存速度一阶导的最小时刻
               for(int i = 4;i < 15;i++){
                      // Only negative steps that are lower than the tap-4 value can replace the
                      // minimum. If none does, minStepOffset stays 4 and the grade is 1.
                      if(delt1Speed[tempIndex.gettap_moment() - i] < 0 && delt1Speed[tempIndex.gettap_moment() - i] < minDelt1){
                             minDelt1 = delt1Speed[tempIndex.gettap_moment() - i];
                             minStepOffset = i;
                      }
               }
               // For example, a lowest step of -9 found 7 samples before the tap gives grade 2; a
               // lowest step of -12 gives grade 1.
               if(minDelt1 <= -5 && minStepOffset!=4){//表示跟随过程
                      if(minDelt1 <= -10){
                             grade4 = 1;//太快松拍
                      }else if(minDelt1 <= -8){
                             grade4 = 2;// 较快松拍
                      }else if(minDelt1 <= -5){
                             grade4 = 3;// 正常松拍
                      }else{
                            grade4 = 4;
                      }
               }else{
                      grade4 = 1;
               }

        }

        float RotateVolume = 0.0f;//最大旋转量
        // Takes the larger absolute gyro value of the two samples at tap-1 and tap; with tap 0 the
        // rotation stays 0 and grade 5 is 0.
        if(tempIndex.gettap_moment() - 1 >= 0){
               if(Math.abs(CommunicationClass.matrix_gyro[1][tempIndex.gettap_moment() - 1]) > Math.abs(CommunicationClass.matrix_gyro[1][tempIndex.gettap_moment()])){
                      RotateVolume = Math.abs(CommunicationClass.matrix_gyro[1][tempIndex.gettap_moment() - 1]);
               }else{
                      RotateVolume = Math.abs(CommunicationClass.matrix_gyro[1][tempIndex.gettap_moment()]);
               }
        }
               
        int grade5;
        // For example, a rotation of 1600 gives grade 3; exactly 900 still gives grade 1 because
        // that bound is inclusive.
        if(RotateVolume > 1800D){//按旋转量划分等级
               grade5 = 4;
        }else if(RotateVolume > 1500D){
               grade5 = 3;
        }else if(RotateVolume > 1200D){
               grade5 = 2;
        }else if(RotateVolume >= 900D){
               grade5 = 1;
        }else{
               grade5 = 0;
        }
        

        
        
        Rating1.setRating(grade1);
        Rating2.setRating(grade2);
        Rating3.setRating(grade3);
        Rating4.setRating(grade4);
        Rating5.setRating(grade5);
        
        //根据分数显示评语
        String showAsess = "";
        // Each weak grade pair adds one phrase; a phrase gets a separator only when text already
        // exists, and the praise text is used only when no phrase was added.
        if(grade1 <= 2 && grade3 <= 2){
               showAsess += "把握发力时机，加强肌肉锻炼";
        }
        if(grade2 <= 2 && grade5 <= 2){
               if(showAsess.length() != 0){
                      showAsess += "，注意转臂时机和力度";
               }else{
                      showAsess += "注意转臂时机和力度";
               }
        }
        if(grade4 <= 2){
               if(showAsess.length() != 0){
                      showAsess += "，引拍放松";
               }else{
                       showAsess += "引拍放松";
               }
        }
        if(showAsess.length() == 0){
               showAsess += "哇！好棒！！";
        }
        
        tvAsess.setText(showAsess);
        // The weights 0.1, 0.3, 0.1, 0.2 and 0.3 add up to 1, so five grades of 4 give about 20,
        // times 10 is about 200; the int cast drops any fraction.
        tempIndex.setScore((int)((grade1 * 5 * 0.1f +  grade2 * 5 * 0.3f + grade3 * 5 * 0.1f + grade4 * 5 * 0.2f + grade5 * 5 * 0.3f) * 10));//设置总评分数
        
        // A new DAO is opened for each graded stroke and closed right after the write.
        InaccountDAO db = new InaccountDAO(context);
               
        db.replace(tempIndex);
        db.close();
    }
    
    
    
    //初始化ViewPager页卡1
    private void initViewPager1() {
        // These lookups go through the activity, so they succeed only once page 0's view has been
        // added to the pager.
        mFrameLayoutX = (FrameLayout )findViewById(R.id.speed_strength_id);
        mImgeView0 = (ImageView) findViewById(R.id.image0);
        mImgeView4 = (ImageView) findViewById(R.id.image4);
        mImgeView8 = (ImageView) findViewById(R.id.image8);
        mImgeView12 = (ImageView) findViewById(R.id.image12);
        mImgeView16 = (ImageView) findViewById(R.id.image16);
        mCurve = (CurveShow) findViewById(R.id.curveShowid);
    }
    
    
    //初始化ViewPager页卡2
    private void initViewPager2() {
        Rating1 = (RatingBar) findViewById(R.id.ratingBar1);
        Rating2 = (RatingBar) findViewById(R.id.ratingBar2);
        Rating3 = (RatingBar) findViewById(R.id.ratingBar3);
        Rating4 = (RatingBar) findViewById(R.id.ratingBar4);
        Rating5 = (RatingBar) findViewById(R.id.ratingBar5);
        tvAsess = (TextView) findViewById(R.id.asess_text_id);
    }
    
    
    //初始化自定义view
    private void initVlue() {
        // Needs page 0 laid out; the polling thread's SETVLUE_UI ensures the width is non-zero
        // before this runs.
        mFrameLayoutX.getLocationOnScreen(pointX);      //获取显示图Title的坐标
        mImgeView0.getLocationOnScreen(point0);		//获取图例 0 的坐标
        mImgeView4.getLocationOnScreen(point4);		//获取图例 4 的坐标
        mImgeView8.getLocationOnScreen(point8);		//获取图例 8 的坐标
        mImgeView12.getLocationOnScreen(point12);	//获取图例 12 的坐标
        mImgeView16.getLocationOnScreen(point16);	//获取图例 16 的坐标
        mWidth = mImgeView16.getRight() - mImgeView16.getLeft();	//图表 X 轴长度
        // Gives the curve view the screen positions of the title and the five markers, plus the
        // marker width, for drawing its axis.
        mCurve.initVlue(pointX, point0, point4, point8, point12, point16, mWidth);
    }
    
    
    
    
    /**
     * viewpager数据适配器
     */
    public class MyPagerAdapter extends PagerAdapter{
        /**
         * Shares the activity's list, so page order and count follow listViews.
         */
        public List<View> mListViews;
        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }
        
        
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mListViews.get(position));
        }
        @Override
        public void finishUpdate(View container) {
            
            
        }
        @Override
        public int getCount() {
            return mListViews.size();
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(mListViews.get(position), 0);
            if(position == 0) {
                initViewPager1();
            }
            if(position == 1) {
                initViewPager2();		//初始化页2
            }
            return mListViews.get(position);
        }
        
        
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
            // No pager state is saved, so restoreState has nothing to read back.
            return null;
        }
        @Override
        public void startUpdate(View container) {
        }
        
        
        
        /**
         * 解决notifyDataSetChanged()无效的问题
         * */
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page count as changed, so notifyDataSetChanged
            // destroys and rebuilds pages, which runs the widget lookups again.
            return POSITION_NONE;
        }
        
    }
    
    
    /**
     * viewpager页变化监听器
     * 
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int position) {
            switch (position) {
            case 0:
                pageBtn1.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                pageBtn2.setImageDrawable(getResources().getDrawable(R.drawable.page_old));
                break;
            case 1:
                pageBtn2.setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                pageBtn1.setImageDrawable(getResources().getDrawable(R.drawable.page_old));
                break;
                
            default:
                break;
            }
        }
        
        
    }
    
}
