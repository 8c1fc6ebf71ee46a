/*
 * A vertical layout holding a row of equal-width tab buttons with a sliding indicator bar, above a
 * ViewPager showing the pages in mViewList. Callers set the pages with setmViewList or
 * setMdefineViews, optionally the tab names and colors, then call creatView once. creatView builds
 * all child views and the pager, so setCurrentItem and the listeners work only after it. Page
 * scrolls move the indicator and recolor the tabs, tab clicks move the pager through MyButton, and
 * each pager event is forwarded to an optional MOnPageChangeListener.
 */
package com.obsazo.nymfz.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obsazo.nymfz.fragment.ViewAboutVideo;
import com.obsazo.nymfz.fragment.ViewDiversityVideo;
import com.obsazo.nymfz.tool.SeeMovieTool;
import com.obsazo.nymfz.zfst.R;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager extends LinearLayout {

	public interface MOnPageChangeListener {
		public void onPageScrollStateChanged(int state);

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageSelected(int position);
	}

	/**
	 * Labels by tab index; tabs beyond its size get a generated label.
	 */
	private List<String> mTabName = new ArrayList<String>();
	private List<View> mViewList = new ArrayList<View>();
	private ViewPager mPager;
	private Context mContext;
	private View mTipBar;
	private int mScreenWidth;
	private List<MyButton> mTipTextView = new ArrayList<MyButton>();
	private MyPagerAdapter mAdapter;
	/**
	 * Tab count, taken from the page list size whenever the pages are set.
	 */
	private int mTabCount;
	private MyButton mPreBtn;
	private int sel_color;
	private int unSel_color;
	/**
	 * Width of one tab in pixels, the screen width divided by the tab count; the indicator's width
	 * and offset both use it, e.g. 1080 / 2 = 540.
	 */
	private int mTvWidth;
	private MOnPageChangeListener mListener;


	
	public List<String> getmTabName() {
		return mTabName;
	}

	public void setmTabName(List<String> mTabName) {
		this.mTabName = mTabName;
	}

	public List<View> getmViewList() {
		return mViewList;
	}

	/**
	 * mTabCount follows the page list. creatView divides the screen width by it, so the list must
	 * not be empty.
	 */
	public void setmViewList(List<View> mViewList) {
		mTabCount = mViewList.size();
		this.mViewList = mViewList;
	}

	/**
	 * mPager is created in creatView, so this needs creatView to have run.
	 */
	public void setCurrentItem(int index) {
		mPager.setCurrentItem(index);
	}

	public void setSel_color(int sel_color) {
		this.sel_color = sel_color;
	}

	public void setUnSel_color(int unSel_color) {
		this.unSel_color = unSel_color;
	}
	
	public void setmOnPagerChangeListener(
			MOnPageChangeListener mOnPagerChangeListener) {
		this.mListener = mOnPagerChangeListener;
	}

	/**
	 * The context is cast to Activity to read the screen width, so this view must be created with
	 * an Activity.
	 */
	@SuppressWarnings("deprecation")
	public MyViewPager(Context context) {
		super(context);
		mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		sel_color = context.getResources().getColor(R.color.titleTextColor_sel);
		unSel_color = context.getResources().getColor(
				R.color.titleTextColor_unsel);
		mAdapter = new MyPagerAdapter();
	}

	/**
	 * Same setup as the one-argument constructor, used when the view is inflated from XML.
	 */
	@SuppressWarnings("deprecation")
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		sel_color = context.getResources().getColor(R.color.titleTextColor_sel);
		unSel_color = context.getResources().getColor(
				R.color.titleTextColor_unsel);
		mAdapter = new MyPagerAdapter();
	}

	/**
	 * Tab names and colors are read once here; changing them afterward does not update the built
	 * buttons.
	 */
	public void creatView() {
		// 单个Tab文字宽度
		mTvWidth = mScreenWidth / mTabCount;
		
		this.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout rl = new RelativeLayout(mContext);
		LayoutParams params_4 = new LayoutParams(LayoutParams.MATCH_PARENT,
				SeeMovieTool.dip2px(mContext, 48));
		rl.setLayoutParams(params_4);
		
		// 初始化提示条
		mTipBar = new View(mContext);
		// The indicator is one tab wide and 4 raw pixels tall, pinned to the bottom of the tab
		// row.
		RelativeLayout.LayoutParams params_5 = new RelativeLayout.LayoutParams(
				mTvWidth, 4);
		params_5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mTipBar.setLayoutParams(params_5);
		mTipBar.setBackgroundColor(mContext.getResources().getColor(
				R.color.tipBarColor) );

		LinearLayout linear = new LinearLayout(mContext);
		RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, SeeMovieTool.dip2px(mContext, 48));
		linear.setLayoutParams(params_1);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setGravity(Gravity.CENTER_VERTICAL);
		linear.setBackgroundColor(mContext.getResources().getColor(
				R.color.opwfvColor));

		for (int i = 0; i < mTabCount; i++) {

			// 初始化Tab标题
			MyButton btn = new MyButton(mContext);
			LinearLayout.LayoutParams params_2 = new LinearLayout.LayoutParams(
					mTvWidth, LayoutParams.WRAP_CONTENT);
			btn.setLayoutParams(params_2);
			btn.setGravity(Gravity.CENTER);
			// The id is the tab index; MyButton passes it to setCurrentItem on click.
			btn.setId(i);
			// Tab 0 starts selected and becomes mPreBtn, matching the pager's first page.
			if (i == 0) {
				btn.setTextColor(sel_color);
				mPreBtn = btn;
			} else {
				btn.setTextColor(unSel_color);
			}
			if (mTabName.size() > i) {
				btn.setText(mTabName.get(i));
			} else {
				btn.setText("tab_" + i);
			}
			mTipTextView.add(btn);
				
			linear.addView(btn);
			
			
			// A 1-pixel gray divider goes between tabs, none after the last.
			if (i != mTabCount - 1) {
				View view_1 = new View(mContext);
				LayoutParams params_0 = new LayoutParams(1,SeeMovieTool.dip2px(mContext, 20));				
				view_1.setBackgroundColor(Color.GRAY);
				view_1.setLayoutParams(params_0);
				linear.addView(view_1);
			}
		}
		rl.addView(linear);
		rl.addView(mTipBar);
		// 页面内容
		mPager = new ViewPager(mContext);
		LinearLayout.LayoutParams params_3 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mPager.setLayoutParams(params_3);
		mPager.setAdapter(mAdapter);
		// The listener is created after mTipBar, since its params field reads the bar's layout
		// params when the listener is constructed.
		mPager.setOnPageChangeListener(new MyPageChangeListener());

		
		addView(rl);
		addView(mPager);
		
		// Click handlers are attached after mPager exists because they call setCurrentItem.
		for (int i = 0; i < mTipTextView.size(); i++) {
			mTipTextView.get(i).setOnClickListner(this);
		}
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Same object as the bar's layout params, so changing leftMargin and setting it again
		 * moves the bar.
		 */
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTipBar.getLayoutParams();
		/**
		 * Becomes true at the first nonzero scroll offset and stays true; from then on
		 * onPageScrolled places the bar and onPageSelected only recolors.
		 */
		boolean flag = false;
		@Override
		public void onPageScrollStateChanged(int state) {
			if(null != mListener){
				mListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Offsets within 0.001 of an edge are snapped so the bar lands exactly on a tab. The
			// left margin is tab width times position plus offset, so 540 * (0 + 0.5) = 270.
			// After the first drag the settling call at offset 0 places the bar too.
			if( positionOffset != 0 || flag){
				if(positionOffset > 0.999){
					positionOffset= 1.0f;
				}
				if(positionOffset < 0.001){
					positionOffset= 0.0f;
				}
				flag = true;
				params.leftMargin = (int) (mTvWidth * position +  mTvWidth * positionOffset);
				mTipBar.setLayoutParams(params);
			}
			
			if(null != mListener){
				mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
		}

		@Override
		public void onPageSelected(int position) {
			// position indexes mTipTextView, so the page count must not exceed the tab count.
			mPreBtn.setTextColor(unSel_color);
			mTipTextView.get(position).setTextColor(sel_color);
			// Until flag is set, the bar is placed here directly, at tab width times position.
			if(!flag){
				params.leftMargin = mTvWidth * position;
				mTipBar.setLayoutParams(params);
			}
			mPreBtn = mTipTextView.get(position);
			
			if(null != mListener){
				mListener.onPageSelected(position);
			}
		}
	}

	/**
	 * Reads mViewList directly, so it works before creatView.
	 */
	public View getPager(int index) {
		return mViewList.get(index);
	}

	/**
	 * Serves the views in mViewList themselves, so the pager shows the same instances callers
	 * passed in.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the page's view from the pager when the pager discards that page.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

	}
	/**
	 * Appends two pages, and a tab for each.
	 */
	public void setMdefineViews(ViewDiversityVideo divVideo, ViewAboutVideo aboutVideo){
		// Pages are appended to the current list; call this before creatView so the tab count
		// includes them.
		mViewList.add(divVideo.getView());
		mViewList.add(aboutVideo.getView());
		mTabCount = mViewList.size();
	}
		

}
