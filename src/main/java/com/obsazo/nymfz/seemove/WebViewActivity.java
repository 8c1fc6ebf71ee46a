/*
 * Shows one web page in a single WebView, with the URL and title taken from the intent's "url" and
 * "name" extras, a progress bar, and back, forward and refresh buttons. Loading is done in
 * onResume rather than onCreate, and onPause stores the page being viewed into url, so a resumed
 * activity reloads the page the user was last on. Full-screen web video is handled by swapping the
 * page content out of rlContainer for the view the WebView supplies, forcing landscape until the
 * video is hidden. When the orientation changes, the title bar, bottom bar and full-screen flag
 * are shown or hidden to match.
 */
package com.obsazo.nymfz.seemove;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsazo.nymfz.tool.SeeMovieTool;
import com.obsazo.nymfz.zfst.R;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends Activity {
	private static final String TAG = "dev_user";
	private ProgressBar pbProgress;
	private RelativeLayout rlTitle;
	private LinearLayout llBottomBar;
	private RelativeLayout rlContainer;
	private RelativeLayout rlContent;
	private ImageButton ibtnReturn;
	private ImageButton ibtnForward;
	private ImageButton ibtnRefresh;
	private WebView webView;
	/**
	 * Page to load on the next onResume: the intent's URL at first, then whatever page was showing
	 * at the last pause.
	 */
	private String url;

	// 横竖屏切换时调整界面
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the progress bar is hidden too, but portrait does not restore it;
		// onProgressChanged makes it visible again when the next load reports progress.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横向
			rlTitle.setVisibility(View.GONE);
			llBottomBar.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,// 即全屏
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			pbProgress.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 纵向
			rlTitle.setVisibility(View.VISIBLE);
			llBottomBar.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 即取消全屏
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		rlTitle = (RelativeLayout) findViewById(R.id.title);
		llBottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		rlContainer = (RelativeLayout) findViewById(R.id.rl_contianer);
		rlContent = (RelativeLayout) findViewById(R.id.rl_content);
		pbProgress = (ProgressBar) findViewById(R.id.pb_progress);
		TextView tvName = (TextView) findViewById(R.id.tv_movie_name);
		ImageButton btnBack = (ImageButton) findViewById(R.id.iv_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ibtnReturn = (ImageButton) findViewById(R.id.ibtn_return);
		ibtnForward = (ImageButton) findViewById(R.id.ibtn_forward);
		ibtnRefresh = (ImageButton) findViewById(R.id.ibtn_refresh);
		ibtnReturn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// After navigating, each icon shows its enabled or disabled image according to the
				// WebView's history.
				webView.goBack();
				if (webView.canGoBack()) {
					ibtnReturn.setImageResource(R.drawable.ibtn_return);
				} else {
					ibtnReturn.setImageResource(R.drawable.ic_return_disable);
				}
				if (webView.canGoForward()) {
					ibtnForward.setImageResource(R.drawable.ibtn_forward);
				} else {
					ibtnForward.setImageResource(R.drawable.ic_forward_disable);
				}
			}
		});
		ibtnForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goForward();
				if (webView.canGoBack()) {
					ibtnReturn.setImageResource(R.drawable.ibtn_return);
				} else {
					ibtnReturn.setImageResource(R.drawable.ic_return_disable);
				}
				if (webView.canGoForward()) {
					ibtnForward.setImageResource(R.drawable.ibtn_forward);
				} else {
					ibtnForward.setImageResource(R.drawable.ic_forward_disable);
				}
			}
		});
		ibtnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Icons are not updated here; onProgressChanged updates them when the reload
				// reaches 100.
				webView.reload();
			}
		});
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		tvName.setText(name);
		url = intent.getStringExtra("url");
		// 判断是否为乐视
		if (url.contains("letv")) {
			rlTitle.setVisibility(View.GONE);
			llBottomBar.setVisibility(View.GONE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,// 即全屏
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		webView = (WebView) findViewById(R.id.webview);
		// 设置启用js
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置打开链接在本页打开而不使用浏览器
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.endsWith(".apk")) {
					SeeMovieTool.downloadApk(url, WebViewActivity.this);
					return true;// apk链接交给下载处理，不在WebView中加载
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Cookies are synced after each page finishes.
				CookieSyncManager.getInstance().sync();
			}
		});

		// 设置网页视频全屏播放监听
		webView.setWebChromeClient(new WebChromeClient() {
			// Hold the full-screen video view and its callback between show and hide; a non-null
			// myView means the content layout is currently swapped out.
			View myView = null;
			CustomViewCallback myCallback = null;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// If a callback from an earlier show is still held, that callback is told the view
				// is hidden and cleared, and the new view is not shown.
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
					return;
				}

				// The normal page content is detached so the video view can take the whole
				// container; onHideCustomView puts it back.
				rlContainer.removeView(rlContent);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,// 即全屏
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// 横屏时宽高取反
				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(SeeMovieTool.getScreenHW(WebViewActivity.this).get(1),
						SeeMovieTool.getScreenHW(WebViewActivity.this).get(0));
				rlContainer.setBackgroundColor(Color.BLACK);
				rlContainer.addView(view, rlParams);
				myCallback = callback;
				myView = view;
			}

			@Override
			public void onHideCustomView() {
				super.onHideCustomView();
				// Restores the layout only if a custom view is showing, so a hide with nothing
				// shown changes nothing.
				if (myView != null) {
					if (myCallback != null) {
						myCallback.onCustomViewHidden();
						myCallback = null;
					}
					rlContainer.setBackgroundColor(Color.WHITE);
					rlContainer.removeView(myView);
					rlContainer.addView(rlContent);
					myView = null;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 即取消全屏
				}

			}

			// 设置进度
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (pbProgress.getVisibility() != View.VISIBLE) {
					pbProgress.setVisibility(View.VISIBLE);
				}
				pbProgress.setProgress(newProgress);
				pbProgress.postInvalidate();
				// At 100 the icons are synced with the WebView's history and the bar is hidden
				// until the next load starts.
				if (newProgress == 100) {
					if (webView.canGoBack()) {
						ibtnReturn.setImageResource(R.drawable.ibtn_return);
					} else {
						ibtnReturn.setImageResource(R.drawable.ic_return_disable);
					}
					if (webView.canGoForward()) {
						ibtnForward.setImageResource(R.drawable.ibtn_forward);
					} else {
						ibtnForward.setImageResource(R.drawable.ic_forward_disable);
					}
					pbProgress.setVisibility(View.INVISIBLE);
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("webViewActivity"); // 统计页面
		MobclickAgent.onResume(this);// umeng统计内容
		// The first load of the page happens here; every later resume reloads the url saved in
		// onPause.
		webView.loadUrl(url);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("webViewActivity"); // 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);// umeng统计内容
		url = webView.getUrl();// 恢复时回到用户所在的页面
		webView.loadUrl("");
	}
}
