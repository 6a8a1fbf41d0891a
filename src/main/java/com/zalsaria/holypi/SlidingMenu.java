/*
 * Turns a horizontal scroll view into a two-pane sliding menu. Its single LinearLayout child holds
 * the menu at index 0 and the content at index 1; scroll offset 0 shows the menu and offset
 * mMenuWidth hides it. onMeasure sizes both panes, onLayout parks the view closed, onTouchEvent
 * decides on release whether to snap open or closed, and onScrollChanged scales and fades the
 * panes as the offset moves. init() must run after inflation to bind the menu list, header and
 * backup button, and mHandle takes messages that refresh the header or end a backup.
 */
package com.zalsaria.holypi;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.zalsaria.appservice.SyncService;
import com.zalsaria.dao.Tb_user;
import com.zalsaria.dao.UserDAO;
import com.zalsaria.history.HistoryActivity;
import com.zalsaria.moreactivity.MoreMain;
import com.zalsaria.myrotaryarm.RotaryArm;
import com.zalsaria.userrank.UserrankActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class SlidingMenu extends HorizontalScrollView 
{
	/**
	 * Scroll offset at which the menu is fully hidden, which is also how far the menu travels
	 * between open and closed.
	 */
	private int mMenuWidth;
	private int mHalfMenuWidth;
	private int mMenuRightPadding;
	private int mScreenWidth;
	private ViewGroup mMenu;
	private ViewGroup mContent;
	/**
	 * Set after the first changed layout so that onMeasure stops resizing the panes; until then
	 * every measure pass recomputes the widths.
	 */
	private boolean once;
	/**
	 * Updated together with each smoothScrollTo rather than from the real scroll offset, so a drag
	 * that stops midway leaves it unchanged.
	 */
	private boolean isOpen;
	private Context context = null;
	public static final int MY_MSG_UPDATE_MENU = 0x1001;
	public static final int MY_MSG_UPBACK_NO = 0x1002;
	public static final int MY_MSG_UPBACK_OK = 0x1003;
	public static SlidingMenu _this = null;
	/**
	 * Finger x at touch down; 0 means no start point is recorded, which a touch starting exactly
	 * at x 0 also looks like.
	 */
	private float xPixDown = 0;
	/**
	 * Release speed in pixels per millisecond at or above which a rightward swipe opens the menu
	 * whatever its distance.
	 */
	private float minSwipeVelocity = 0.6f;
    private int minVelocity = 0;
    private ListView lvListMenu = null;
    private SimpleAdapter menuAdapter = null;
    private List<Map<String, Object>> listMenuData;
    private ImageView ivHeadPic = null;
    private TextView tvName  = null;
    private Button btnBackup = null;
    private ProgressDialog mProgress;
	/**
	 * Bound to the thread that builds the view. UPDATE_MENU reloads the header photo and name, and
	 * the two backup results close the progress dialog opened by the backup button, then show a
	 * failure or success toast.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandle = new Handler()
        {
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MY_MSG_UPDATE_MENU:
				{
					updatePhoto();
				}
				break;
				
				case MY_MSG_UPBACK_NO:
				{
					if(mProgress != null)
						mProgress.dismiss();
					Toast.makeText(context, "备份失败!", 1000).show();
				}
				break;	
				
				case MY_MSG_UPBACK_OK:
				{
					if(mProgress != null)
						mProgress.dismiss();
					Toast.makeText(context, "备份完成!", 1000).show();
				}
				break;	
			}
		}
	};
	
	public SlidingMenu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		mScreenWidth = Common.getScreenWidth(context);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.SlidingMenu, defStyle, 0);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++)
		{
			int attr = a.getIndex(i);
			switch (attr) 
			{
				// When the attribute is missing from XML the loop never reaches this case, so the
				// padding stays 0 and the menu is as wide as the screen.
				case R.styleable.SlidingMenu_rightPadding:
					mMenuRightPadding = a.getDimensionPixelSize(attr,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,getResources().getDisplayMetrics()));
				break;
			}
		}
		a.recycle();
		_this = this;
	}
	
	public SlidingMenu(Context context, AttributeSet attrs){
		this(context, attrs, 0);
		this.context = context;
		_this = this;
	}
	
	public SlidingMenu(Context context){
		this(context, null, 0);
		this.context = context;
		_this = this;
	}
	
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		// Example: a 1080 px screen with 150 px padding gives a 930 px menu and a 465 px swipe
		// threshold. The content takes the full 1080 px, so the scroll range equals the menu
		// width.
		if (!once) 
		{
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			mMenu = (ViewGroup) wrapper.getChildAt(0);
			mContent = (ViewGroup) wrapper.getChildAt(1);	
			mMenuWidth = mScreenWidth - mMenuRightPadding;
			mHalfMenuWidth = mMenuWidth / 2;
			mMenu.getLayoutParams().width = mMenuWidth;
			mContent.getLayoutParams().width = mScreenWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (changed)
		{
			// On every changed layout the view scrolls to mMenuWidth, which hides the menu and
			// shows the content; the menu is closed then.
			this.scrollTo(mMenuWidth, 0);
			isOpen = false;
			once = true;
		}
	}
	
	/**
	 * On release, snaps the menu fully open or closed from the swipe's direction, distance and
	 * average speed. Gestures it does not settle go to the base scroll view, which drags the panes
	 * freely.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
    {
    	int action = ev.getAction();  
    	float velocity = 0;
    	long timedown = ev.getDownTime();  
        switch (action) {  
        case MotionEvent.ACTION_DOWN:  
        	xPixDown = ev.getAxisValue(0);  
            break;  
        case MotionEvent.ACTION_MOVE: {
        	// A move with no recorded start takes its own position as the start, covering gestures
        	// whose down event did not reach this method.
        	if(0 == xPixDown)  
        		xPixDown = ev.getAxisValue(0);  
        }
            break;  
        case MotionEvent.ACTION_UP:  
        {
    		long timeup = ev.getEventTime();  
    		// Both times are in milliseconds for the same gesture, so this is the press duration;
    		// a zero duration skips the snap.
    		long time = timeup - timedown; 
    		if( xPixDown != 0 && time != 0 )
    		{
            	float xPixUp = ev.getAxisValue(0);  
            	// The result is in px/ms and is negative when the finger ends right of where it
            	// started, which is the opening direction.
            	velocity = (xPixDown - xPixUp)/time;  
            	if(velocity != 0)
            	{
            		float scrollX = Math.abs(xPixDown - xPixUp);
            		// Opens on a rightward swing (velocity < 0) that covered at least half the menu
            		// width or was fast enough. Example: 300 px in 250 ms gives velocity = -1.2 px/ms,
            		// which passes the 0.6 threshold even when the menu is 600 px wide.
            		if( (velocity < 0 && mHalfMenuWidth <= scrollX) || (velocity < 0 && Math.abs(velocity) >= minSwipeVelocity))
            		{
		  				this.smoothScrollTo(0, 0);
		  				isOpen = true;
            		}
            		else 
            		{
            			// An open menu given a slow, short rightward swipe keeps its state; the
            			// snap is skipped and the event goes to the base scroll view.
            			if(isOpen && velocity < 0)
            			{
            				xPixDown = 0;
            				break;
            			}
		            	else
		            	{
		            		this.smoothScrollTo(mMenuWidth, 0);
		            		isOpen = false;
		            	}
            		}
            
            		// Returning true without calling super keeps the base class from starting its
            		// own fling against the smoothScrollTo just issued.
            		xPixDown = 0;  
                    return true;
            	}
    		}
        }
            break;  
        }   
        return super.onTouchEvent(ev);
    }
	

	
	public void openMenu() {
		if (isOpen) return;
		this.smoothScrollTo(0, 0);
		isOpen = true;
	}
	
	public boolean getMenuStat(){
		return isOpen;
	}
	
	/**
	 * 关闭菜单
	 */
	public void closeMenu() {		
		if (isOpen) {
			this.smoothScrollTo(mMenuWidth, 0);
			isOpen = false;
		}
	}
	
	/**
	 * 切换菜单状态
	 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}
	
	/**
	 * 滚动发生时
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		super.onScrollChanged(l, t, oldl, oldt);
		
		// scale is 0 with the menu open and 1 with it closed. At scale 0.5 the menu is drawn at
		// 0.85 size and half opacity, shifted right by 0.35 of its width, and the content is drawn
		// at 0.9 size.
		float scale = l * 1.0f / mMenuWidth;
		float leftScale = 1 - 0.3f * scale;
		float rightScale = 0.8f + scale * 0.2f;
		
		ViewHelper.setScaleX(mMenu, leftScale);
		ViewHelper.setScaleY(mMenu, leftScale);
		ViewHelper.setAlpha(mMenu, 1 - scale); 
		ViewHelper.setTranslationX(mMenu, mMenuWidth * scale * 0.7f);
		
		// Scaling the content around its left edge keeps that edge where it is, next to the menu,
		// as the content shrinks.
		ViewHelper.setPivotX(mContent, 0);
		ViewHelper.setPivotY(mContent, mContent.getHeight()/2);
		ViewHelper.setScaleX(mContent, rightScale);
		ViewHelper.setScaleY(mContent, rightScale);
	}
	
	/**
	 * Looks its views up by id, so it must run after the menu's children exist and after
	 * MainActivity.main_act is set.
	 */
	@SuppressLint("NewApi")
	public void init() {
		lvListMenu = (ListView) findViewById(R.id.list_menu_id);
		ivHeadPic = (ImageView) findViewById(R.id.menu_head_pic_id);
		tvName = (TextView) findViewById(R.id.menu_name_id);

		mProgress = new ProgressDialog(MainActivity.main_act);
		mProgress.setProgress(0);
		// The user cannot dismiss the dialog; only the backup result messages handled by mHandle
		// close it.
		mProgress.setCancelable(false);

		listMenuData = getItems();
		menuAdapter = new SimpleAdapter(
				context,
				listMenuData,
				R.layout.list_menu_items,
				new String[] { "picture", "text", "show" },
				new int[] { R.id.picture, R.id.text, R.id.show });
		lvListMenu.setAdapter(menuAdapter);
		btnBackup = (Button) findViewById(R.id.menu_backup_id);
		
		updatePhoto();
		
		event();
	}
	
	private void event() {
		lvListMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Taps do nothing while isOpen is false, so rows that are partly visible during a
				// drag from closed launch nothing.
				if (!isOpen) {
					return;
				}
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(context, HistoryActivity.class);
					context.startActivity(intent);
					break;
					
				case 1:
					// Started for a result through MainActivity, so the reply tagged
					// REQUEST_CONNECT_DEVICE goes back to that activity.
					Intent serverIntent = new Intent(context, RotaryArm.class);
					MainActivity.main_act.startActivityForResult(
							serverIntent,
							MainActivity.REQUEST_CONNECT_DEVICE);
					break;
					
				case 2:
					Intent intentUserRank = new Intent();
					intentUserRank.setClass(context, UserrankActivity.class);
					MainActivity.main_act.startActivity(intentUserRank);
					break;
					
				case 3:
					Intent intentMoreMain = new Intent();
					intentMoreMain.setClass(context, MoreMain.class);
					context.startActivity(intentMoreMain);
	
					break;
				}
			}
		});
		btnBackup.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The dialog stays up until an UPBACK message reaches mHandle; the upload command
				// rides on the shared service intent.
				mProgress
						.setMessage("正在备份中.....");
				mProgress.show();
				MainActivity.serviceIntent.putExtra(
						"SyncServiceCMD", SyncService.SYNC_CMD_UPLOAD);
				MainActivity.main_act.startService(MainActivity.serviceIntent);
			}
		});
	}
	
	/**
	 * Each row map holds only a "text" key, and the list order fixes which screen each position in
	 * event() opens.
	 */
	private List<Map<String, Object>> getItems() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map0 = new HashMap<String, Object>();
		map0.put("text", "历史数据");
		list.add(map0);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text", "练习转臂");
		list.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("text", "羽友排行");
		list.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("text", "设置");
		list.add(map3);
		return list;
	}
	
	/**
	 * Finds the user by the email saved in the firstCommit.ini preferences, falling back to a
	 * fixed default address.
	 */
	private void updatePhoto(){
		
		UserDAO mUserDAO = new UserDAO(MainActivity.main_act);
		SharedPreferences mSharedPreferences= MainActivity.main_act.getSharedPreferences("firstCommit.ini", Context.MODE_PRIVATE);
		String email = mSharedPreferences.getString("email", "000000@qq.com");

		Tb_user mTb_user = mUserDAO.find(email);
		// Without a user row or a stored image, both header views keep what they showed before;
		// the name changes only together with the photo.
		if(mTb_user != null && mTb_user.image != null)
		{	
			Bitmap photo = BitmapFactory.decodeByteArray(mTb_user.image, 0, mTb_user.image.length);
			ivHeadPic.setImageBitmap(photo);
			tvName.setText(mTb_user.getusername());
		}
		mUserDAO.close();
	}
}
