/*
 * Robolectric tests of the video tab's MyViewPager. Its first page is a gv_diversity grid of
 * episodes and its second an lv_about_video list of related videos, and each page has its own
 * request and retry panel; the list also pages at its end. Replies come from the local content
 * server or from AppTesting's fixed replies. The last two tests build ViewAboutVideo and
 * MyViewPager directly on a plain Activity, with no MainActivity and no server.
 */
package com.obsazo.nymfz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.seemove.WebViewActivity;
import com.obsazo.nymfz.ui.MyViewPager;
import com.obsazo.nymfz.zfst.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FragmentVideoTest extends AppTesting {

    private MyViewPager showVideos() throws Exception {
        System.setProperty("slidingmenu.param", "1");
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> activity.findViewById(R.id.rb_video).getVisibility() == View.VISIBLE);
        ((RadioButton) activity.findViewById(R.id.rb_video)).setChecked(true);
        // vp_video may be absent right after the tab is checked, so the helper waits until
        // findViewById returns it.
        waitUntil(() -> activity.findViewById(R.id.vp_video) != null);
        return activity.findViewById(R.id.vp_video);
    }

    /** A reply of n videos, which the episode grid reads too. */
    private static String videos(int n) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < n; i++) {
            items.append(i == 0 ? "" : ",").append("{\"title\":\"t").append(i).append("\",\"thumb\":\"\",\"url\":\"u").append(i).append("\"}");
        }
        // For n = 2 this gives
        // {"code":0,"data":[{"title":"t0","thumb":"","url":"u0"},{"title":"t1","thumb":"","url":"u1"}]}.
        return "{\"code\":0,\"data\":[" + items + "]}";
    }

    private static String title(ListView related, int row) {
        // Passing null as the view to reuse makes the adapter build the row anew, so titles can be
        // read for rows that are not laid out.
        return ((TextView) related.getAdapter().getView(row, null, related).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void episodesAndRelatedVideosOpenTheBrowser() throws Exception {
        MyViewPager pager = showVideos();
        final GridView episodes = pager.getPager(0).findViewById(R.id.gv_diversity);
        final ListView related = pager.getPager(1).findViewById(R.id.lv_about_video);
        waitUntil(() -> episodes.getAdapter().getCount() == 40 && related.getAdapter().getCount() == 10);
        MainActivity activity = (MainActivity) pager.getContext();

        TextView blank = episodes.getAdapter().getView(4, null, episodes).findViewById(R.id.tv_diversity_num);
        assertEquals("第5集", blank.getText().toString());
        blank.performClick();
        // Cell 4, labelled 第5集, starts no activity; cell 0 starts one whose url extra is the
        // server address plus page/play1.
        assertNull(shadowOf(activity).getNextStartedActivity());
        episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.tv_diversity_num).performClick();
        assertEquals(server.getAddress() + "page/play1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        related.performItemClick(null, 2, 0);
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEndOfTheRelatedListLoadsEachPageOnce() throws Exception {
        MyViewPager pager = showVideos();
        final ListView related = pager.getPager(1).findViewById(R.id.lv_about_video);
        waitUntil(() -> related.getAdapter().getCount() == 10);
        related.layout(0, 0, 480, 800);
        scrollToEnd(related);
        // The first end-scroll brings at least 20 rows and the second completes the list at 24; 24
        // distinct titles show that no page was appended twice.
        waitUntil(() -> related.getAdapter().getCount() >= 20);
        scrollToEnd(related);
        waitUntil(() -> related.getAdapter().getCount() == 24 && related.getFooterViewsCount() == 0);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 24; i++) {
            titles.add(title(related, i));
        }
        assertEquals(24, titles.size());
    }

    @Test
    public void failureShowsTheRetryPanelAndATapReloads() throws Exception {
        MyViewPager pager;
        // The stopped server's address remains the setting, so the episode request fails to
        // connect and the episode page shows its retry panel.
        goOffline();
        pager = showVideos();
        final View retry = pager.getPager(0).findViewById(R.id.ll_network);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        goOnline();
        // After goOnline the same tap reaches the new server and the grid fills with 40 cells.
        retry.performClick();
        final GridView episodes = pager.getPager(0).findViewById(R.id.gv_diversity);
        waitUntil(() -> episodes.getAdapter().getCount() == 40);
    }

    @Test
    public void aShortRelatedListAsksForNoMore() throws Exception {
        answerAll(FAILURE);
        // Only the related request, whose address holds get_videos, gets five videos; every other
        // request gets FAILURE.
        answer("get_videos", videos(5));
        final ListView related = showVideos().getPager(1).findViewById(R.id.lv_about_video);
        waitUntil(() -> related.getAdapter().getCount() == 5);
        related.layout(0, 0, 480, 800);
        scrollToEnd(related);
        // A reply shorter than the ten-row first page ends the list: after a scroll to the end and
        // time for pending replies, the list still has 5 rows.
        settle();
        assertEquals(5, related.getAdapter().getCount());
    }

    @Test
    public void retryingOneTabLeavesTheOtherAsItWas() throws Exception {
        answerAll(FAILURE);
        answer("get_videos", videos(10));
        MyViewPager pager = showVideos();
        final View episodesRetry = pager.getPager(0).findViewById(R.id.ll_network);
        final ListView related = pager.getPager(1).findViewById(R.id.lv_about_video);
        waitUntil(() -> related.getAdapter().getCount() == 10 && episodesRetry.getVisibility() == View.VISIBLE);
        episodesRetry.performClick();
        // The retry fails again because the episode request still gets FAILURE; settle then gives
        // any reload of the related list time to arrive before its count is checked.
        waitUntil(() -> episodesRetry.getVisibility() == View.VISIBLE);
        settle();
        assertEquals(10, related.getAdapter().getCount());
    }

    @Test
    public void showingTheTabAgainAfterAFailureKeepsEachEpisodeOnce() throws Exception {
        answerAll(FAILURE);
        // The episode request gets a three-video reply, and the grid is expected to show 40 cells;
        // the related list fails, and its retry fails again.
        answer("get_episodes", videos(3));
        MyViewPager pager = showVideos();
        final GridView episodes = pager.getPager(0).findViewById(R.id.gv_diversity);
        final View relatedRetry = pager.getPager(1).findViewById(R.id.ll_network);
        waitUntil(() -> episodes.getAdapter().getCount() == 40 && relatedRetry.getVisibility() == View.VISIBLE);
        relatedRetry.performClick();
        waitUntil(() -> relatedRetry.getVisibility() == View.VISIBLE);
        MainActivity activity = (MainActivity) pager.getContext();
        ((RadioButton) activity.findViewById(R.id.rb_pot)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.rb_video)).setChecked(true);
        waitUntil(() -> relatedRetry.getVisibility() == View.VISIBLE);
        settle();
        assertEquals(40, episodes.getAdapter().getCount());
    }

    @Test
    public void aTapOnTheLoadingRowOpensNothing() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewAboutVideo about = new ViewAboutVideo(activity);
        List<FragmentVideo.AboutData> rows = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            rows.add(new FragmentVideo.AboutData());
            // Ten rows with play URLs u0 to u9 are shown through freshUiBySuccess and followed by
            // the loading footer.
            rows.get(i).playUrl = "u" + i;
        }
        about.freshUiBySuccess(rows);
        about.addFooterView();
        activity.setContentView(about.getView());
        ListView list = activity.findViewById(R.id.lv_about_video);
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Selecting row 9 and idling lets the list lay out; position 10 is the footer after rows 0
        // to 9, and it is the last visible child.
        assertEquals(10, list.getLastVisiblePosition());
        tap(list, list.getChildAt(list.getChildCount() - 1));
        // Tapping the footer starts nothing, while tapping the first visible row opens that row's
        // playUrl.
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(list, list.getChildAt(0));
        assertEquals(rows.get(list.getFirstVisiblePosition()).playUrl, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }

    private static void tap(View list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling for a second runs whatever the list posts after the release, including its click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void videoPagesAddedTogetherGetATabEach() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        MyViewPager pager = new MyViewPager(activity);
        pager.setMdefineViews(new ViewDiversityVideo(activity), new ViewAboutVideo(activity));
        pager.creatView();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // The second page's tab is child 2 of the tab row, the same index where the picture strip
        // shows 壁纸; adding both views in one call still gives it its own label.
        assertEquals("tab_1", ((TextView) tabs.getChildAt(2)).getText().toString());
    }
}
