/*
 * Robolectric tests of WebViewActivity: one WebView with a title bar and a bottom bar, opened with
 * url and name extras. browse runs the whole lifecycle through setup, and the tests use
 * ShadowWebView to read loaded urls and drive the clients. They check loading and .apk handling,
 * and that pause loads an empty url while resume reloads the last page. They also check that letv
 * urls and landscape rotation hide the bars and set full screen, and that a custom video view
 * replaces the content and forces landscape until it is hidden.
 */
package com.obsazo.nymfz.seemove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.zfst.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class WebViewActivityTest extends AppTesting {

    private static ActivityController<WebViewActivity> browse(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("name", "示例剧集");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * Tests the FLAG_FULLSCREEN bit of the window's layout flags; the AND keeps only that bit.
     */
    private static boolean fullScreen(WebViewActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void loadsTheUrlWhileShownAndHandsApkLinksToTheDownload() {
        ActivityController<WebViewActivity> controller = browse("http://a/page");
        WebViewActivity activity = controller.get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("http://a/page", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title).getVisibility());
        shadowOf(web).setCanGoBack(true);
        ImageButton back = activity.findViewById(R.id.ibtn_return);
        back.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // After going back the button keeps its enabled image, because the WebView still reports
        // that it can go back.
        assertEquals(R.drawable.ibtn_return, shadowOf(back.getDrawable()).getCreatedFromResId());
        // An .apk link is taken over and queued as one download.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a/game.apk"));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        controller.pause();
        // Pausing loads an empty url, so the last loaded url becomes the empty string.
        assertEquals("", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void comingBackLoadsThePageTheUserWasOn() {
        ActivityController<WebViewActivity> controller = browse("http://a/page");
        WebView web = controller.get().findViewById(R.id.webview);
        // resume reloads this later url, not the url from the intent.
        web.loadUrl("http://a/next");
        controller.pause().resume();
        assertEquals("http://a/next", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void letvUrlsGoFullScreenInLandscape() {
        // A url on the letv host hides both bars, asks for landscape and sets the full-screen flag
        // as soon as the activity is set up.
        WebViewActivity activity = browse("http://www.letv.com/ptv/1.html").get();
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bottom_bar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(fullScreen(activity));
    }

    @Test
    public void rotationAndFullScreenVideoSwapTheBars() {
        WebViewActivity activity = browse("http://a/page").get();
        // A copy of the current configuration is edited so onConfigurationChanged can be called
        // directly without rotating anything. Landscape hides the title and sets full screen.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(config);
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
        assertTrue(fullScreen(activity));
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Going back to portrait shows the bottom bar again.
        activity.onConfigurationChanged(config);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bottom_bar).getVisibility());

        WebChromeClient chrome = shadowOf((WebView) activity.findViewById(R.id.webview)).getWebChromeClient();
        ViewGroup container = activity.findViewById(R.id.rl_contianer);
        View video = new View(activity);
        // onShowCustomView puts the video view at child 0 of rl_contianer and asks for landscape.
        // onHideCustomView puts rl_content back at child 0 and asks for portrait. The empty lambda
        // serves as the custom view callback.
        chrome.onShowCustomView(video, () -> { });
        assertEquals(video, container.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertEquals(activity.findViewById(R.id.rl_content), container.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }
}
