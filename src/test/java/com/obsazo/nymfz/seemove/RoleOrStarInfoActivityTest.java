/*
 * Robolectric test of RoleOrStarInfoActivity, which shows one WebView page per url from the
 * intent. It opens at position 1 of three urls and finds the page whose WebView loaded the second
 * url. It then drives that WebView's clients through ShadowWebView to check the back button image,
 * the back and refresh taps, and that .apk links are taken over and queued as a download.
 */
package com.obsazo.nymfz.seemove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.zfst.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

public class RoleOrStarInfoActivityTest extends AppTesting {

    @Test
    public void opensAtItsPositionWithWorkingBrowserButtons() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://a/1", "http://a/2", "http://a/3"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoleOrStarInfoActivity.class)
                .putStringArrayListExtra("url", urls).putExtra("position", 1).putExtra("name", "示例剧集");
        RoleOrStarInfoActivity activity = Robolectric.buildActivity(RoleOrStarInfoActivity.class, intent).setup().get();
        assertEquals("示例剧集", ((TextView) activity.findViewById(R.id.tv_movie_name)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.vp_role);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Child order in the pager need not match page order, so the current page is found by its
        // last loaded url.
        WebView current = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            WebView page = pager.getChildAt(i).findViewById(R.id.wv_role);
            if ("http://a/2".equals(shadowOf(page).getLastLoadedUrl())) {
                current = page;
            }
        }
        ShadowWebView web = shadowOf(current);
        ImageButton back = activity.findViewById(R.id.ibtn_return);
        // The back button image is updated at progress 100. It shows the disabled icon while the
        // WebView cannot go back, and the normal icon after setCanGoBack(true).
        web.getWebChromeClient().onProgressChanged(current, 100);
        assertEquals(R.drawable.ic_return_disable, shadowOf(back.getDrawable()).getCreatedFromResId());
        web.setCanGoBack(true);
        web.getWebChromeClient().onProgressChanged(current, 100);
        assertEquals(R.drawable.ibtn_return, shadowOf(back.getDrawable()).getCreatedFromResId());
        // Back calls goBack once, and refresh calls reload once.
        back.performClick();
        assertEquals(1, web.getGoBackInvocations());
        activity.findViewById(R.id.ibtn_refresh).performClick();
        assertEquals(1, web.getReloadInvocations());

        // shouldOverrideUrlLoading returns true for an .apk link and queues exactly one
        // DownloadManager request. Other urls return false, so the WebView loads them itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(current, "http://a/game.apk"));
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(current, "http://a/4"));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }
}
