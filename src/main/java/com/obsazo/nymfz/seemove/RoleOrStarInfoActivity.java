/*
 * Shows a row of web pages that the user swipes through, one page per URL in the intent's "url"
 * list, starting at the index given by "position" and titled with "name". initData builds one
 * inflated view, WebView and ProgressBar per URL up front. The pager adapter only loads a page's
 * URL when the pager instantiates that page. mCurrentWebview tracks the selected page and is
 * shared by the back, forward and refresh buttons and by setIbtnState, which recolours the icons.
 * onCreate calls initData before initUi because the adapter and setCurrentItem read mViewList and
 * initPosition.
 */
package com.obsazo.nymfz.seemove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsazo.nymfz.tool.SeeMovieTool;
import com.obsazo.nymfz.zfst.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class RoleOrStarInfoActivity extends Activity {
	private ImageButton ibtnReturn;
	private ImageButton ibtnForward;
	private ImageButton ibtnRefresh;
	/**
	 * One inflated page view per URL, indexed like mUrlList; the adapter hands these same view
	 * objects to the pager.
	 */
	private List<View> mViewList;
	private int initPosition;
	/**
	 * WebView of the page the pager shows; it starts as the page at initPosition and is replaced
	 * in onPageSelected.
	 */
	private WebView mCurrentWebview;
	private List<String> mUrlList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_role);
		initData();// 初始化数据
		initUi();// 初始化界面
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// umeng统计内容
		MobclickAgent.onPageStart("RoleOrStarActivity"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RoleOrStarActivity"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);// umeng统计内容
	}

	@SuppressLint({ "ClickableViewAccessibility", "SetJavaScriptEnabled" })
	private void initData() {
		// 获取传入的url
		mUrlList = getIntent().getStringArrayListExtra("url");
		mViewList = new ArrayList<View>();
		initPosition = getIntent().getIntExtra("position", 0);
		// 初始化视图列表
		for (int i = 0; i < mUrlList.size(); i++) {
			View view = View.inflate(this, R.layout.view_pager_role, null);
			final WebView wvRole = (WebView) view.findViewById(R.id.wv_role);
			// Only the page at the starting index becomes current here; later pages become current
			// when the user swipes to them.
			if (i == initPosition) {
				mCurrentWebview = wvRole;
			}
			wvRole.getSettings().setJavaScriptEnabled(true);
			wvRole.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.endsWith(".apk")) {
						SeeMovieTool.downloadApk(url, RoleOrStarInfoActivity.this);
						return true;// apk链接交给下载处理，不在WebView中加载
					}
					return false;
				}

			});
			final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_progress);
			// Each WebView keeps its own ProgressBar as its tag, so the progress callback can find
			// the right bar from the view it is given.
			wvRole.setTag(pb);
			wvRole.setWebChromeClient(new WebChromeClient() {
				// 设置进度
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					ProgressBar pb = (ProgressBar) view.getTag();
					if (pb.getVisibility() != View.VISIBLE) {
						pb.setVisibility(View.VISIBLE);
					}
					pb.setProgress(newProgress);
					pb.postInvalidate();
					// When loading reaches 100 the bar is hidden. Button icons are refreshed only
					// if this page is the selected one, so a background page finishing does not
					// overwrite the icons of the page in view.
					if (newProgress == 100) {
						if (mCurrentWebview == view) {
							setIbtnState();
						}
						pb.setVisibility(View.INVISIBLE);
					}
				}
			});
			mViewList.add(view);
		}
	}

	// 初始化界面
	private void initUi() {
		TextView tvName = (TextView) findViewById(R.id.tv_movie_name);
		ImageButton btnBack = (ImageButton) findViewById(R.id.iv_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String name = getIntent().getStringExtra("name");
		tvName.setText(name);
		ViewPager vpRole = (ViewPager) findViewById(R.id.vp_role);
		vpRole.setAdapter(new MyPagerAdapter());
		vpRole.setCurrentItem(initPosition);
		vpRole.setOnPageChangeListener(new MOnPageChange());

		ibtnReturn = (ImageButton) findViewById(R.id.ibtn_return);
		ibtnForward = (ImageButton) findViewById(R.id.ibtn_forward);
		ibtnRefresh = (ImageButton) findViewById(R.id.ibtn_refresh);
		ibtnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icons are updated straight away, and again by the progress callback when the
				// navigated page finishes loading.
				mCurrentWebview.goBack();
				setIbtnState();
			}
		});
		ibtnForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentWebview.goForward();
				setIbtnState();
			}
		});
		ibtnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCurrentWebview.reload();
				setIbtnState();
			}
		});
	}

	// 根据能否后退、前进设置按钮图标
	private void setIbtnState() {
		// Each icon shows the enabled or disabled image according to the current WebView's
		// history, e.g. a first page with nothing visited shows both as disabled.
		if (mCurrentWebview.canGoBack()) {
			ibtnReturn.setImageResource(R.drawable.ibtn_return);
		} else {
			ibtnReturn.setImageResource(R.drawable.ic_return_disable);
		}
		if (mCurrentWebview.canGoForward()) {
			ibtnForward.setImageResource(R.drawable.ibtn_forward);
		} else {
			ibtnForward.setImageResource(R.drawable.ic_forward_disable);
		}
	}

	@Override
	protected void onDestroy() {
		mCurrentWebview.loadUrl("");
		super.onDestroy();
	}

	// 适配器
	public class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position), 0);
			((WebView) mViewList.get(position).findViewById(R.id.wv_role)).loadUrl(mUrlList.get(position));
			return mViewList.get(position);
		}
	}

	public class MOnPageChange implements OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Switches the WebView that the buttons act on, then syncs the icons with that page's
			// history.
			mCurrentWebview = (WebView) mViewList.get(position).findViewById(R.id.wv_role);
			setIbtnState();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

}
