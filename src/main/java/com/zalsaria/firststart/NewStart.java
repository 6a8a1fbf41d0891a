/*
 * Shows a four-page introduction in a ViewPager and then hands over to MainActivity. The pages are
 * inflated once in onCreate and kept in viewlist, and the adapter attaches and detaches those same
 * views by position rather than making new ones. A page change listener moves the highlight among
 * four dot images. startbutton clears those dots and the pages' drawing caches before starting
 * MainActivity and finishing.
 */
package com.zalsaria.firststart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;

import java.util.ArrayList;

public class NewStart extends Activity {

	private ViewPager mViewpager;
	private View view1 = null;
	private View view2 = null;
	private View view3 = null;
	private View view4 = null;
	private ImageView pagebtn0;
	private ImageView pagebtn1;
	private ImageView pagebtn2;
	private ImageView pagebtn3;
	/**
	 * List order is page order, from index 0 holding whats_1 to index 3 holding whats_4, and the
	 * list's size of four is the page count.
	 */
	final ArrayList<View> viewlist = new ArrayList<View>();

    /*
     * @Brief   Get the page control
     * @Param   savedInstanceState  savedInstanceState
     * @Return  None
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.whatsnewmain);
		mViewpager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		mViewpager.setOnPageChangeListener(new MyPagerChangeListener());

		pagebtn0 = (ImageView) findViewById(R.id.welcome_page1);
		pagebtn1 = (ImageView) findViewById(R.id.welcome_page2);
		pagebtn2 = (ImageView) findViewById(R.id.welcome_page3);
		pagebtn3 = (ImageView) findViewById(R.id.welcome_page4);

		// For loading the next view
		LayoutInflater mfactory = LayoutInflater.from(this);
		// Inflated with no parent because the pager adds each page itself in instantiateItem.
		view1 = mfactory.inflate(R.layout.whats_1, null);
		view2 = mfactory.inflate(R.layout.whats_2, null);
		view3 = mfactory.inflate(R.layout.whats_3, null);
		view4 = mfactory.inflate(R.layout.whats_4, null);

		// save all views into the list
		viewlist.add(view1);
		viewlist.add(view2);
		viewlist.add(view3);
		viewlist.add(view4);

		// To set up viewpager
		PagerAdapter pageadapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return viewlist.size();
			}

			// instantiateItem hands back the page view itself as the key object, so plain identity
			// decides whether a view belongs to a page.
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// Detaches the kept view for that position; it stays in viewlist and is re-added
			// unchanged when the user swipes back.
			@Override
			public void destroyItem(View container, int position, Object object) {

				((ViewPager) container).removeView(viewlist.get(position));

			}

			@Override
			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(viewlist.get(position));
				return viewlist.get(position);
			}
		};

		mViewpager.setAdapter(pageadapter);

	}

	public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// Only the new page's dot and its immediate neighbours are set, which keeps exactly
			// one dot lit while pages change one step at a time; going from index 1 to index 2
			// lights pagebtn2 and turns off pagebtn1 and pagebtn3.
			switch (position) {
			case 0:
				pagebtn0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_on));
				pagebtn1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_off));
				break;
			case 1:
				pagebtn1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_on));
				pagebtn0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_off));
				pagebtn2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_off));
				break;
			case 2:
				pagebtn2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_on));
				pagebtn1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_off));
				pagebtn3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_off));
				break;
			case 3:
				pagebtn3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_on));
				pagebtn2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_btn_off));
				break;
			// A four-page adapter only yields positions 0 to 3, and any other position changes
			// nothing.
			default:
				break;
			}

		}
	}

    /*
     * @Brief   Release page indicator bitmaps and go to MainActivity
     * @Param   v  clicked view
     * @Return  None
     */
	public void startbutton(View v) {
		// The dots' bitmaps come from the shared resource cache, so the views only let go of them:
		// a recycled one would break every later drawing of the same resource.
		Drawable b = pagebtn0.getDrawable();
		if (b != null) {
			pagebtn0.setImageDrawable(null);
		}
		b = pagebtn1.getDrawable();
		if (b != null) {
			pagebtn1.setImageDrawable(null);
		}
		b = pagebtn2.getDrawable();
		if (b != null) {
			pagebtn2.setImageDrawable(null);
		}
		b = pagebtn3.getDrawable();
		if (b != null) {
			pagebtn3.setImageDrawable(null);
		}

		// Frees any cached bitmap each page view holds for drawing.
		view1.destroyDrawingCache();
		view2.destroyDrawingCache();
		view3.destroyDrawingCache();
		view4.destroyDrawingCache();

		Log.w("newStart", "1111");
		System.gc();
		Runtime.getRuntime().gc();

		// Explicit intent to MainActivity; the finish that follows removes the introduction so
		// back does not return to it.
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);

		finish();

	}

    /*
     * @Brief   Clear data
     * @Param   None
     * @Return  None
     */
	@Override
	protected void onDestroy() {
		// Same double garbage collection request as in the first-start form, made before the base
		// class teardown.
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}
}
