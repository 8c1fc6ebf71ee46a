package com.obsazo.nymfz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.seemove.WebViewActivity;
import com.obsazo.nymfz.ui.MyViewPager;
import com.obsazo.nymfz.zfst.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FragmentVideoTest extends AppTesting {

    private MyViewPager showVideos() throws Exception {
        System.setProperty("slidingmenu.param", "1");
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> activity.findViewById(R.id.rb_video).getVisibility() == View.VISIBLE);
        ((RadioButton) activity.findViewById(R.id.rb_video)).setChecked(true);
        waitUntil(() -> activity.findViewById(R.id.vp_video) != null);
        return activity.findViewById(R.id.vp_video);
    }

    private static String title(ListView related, int row) {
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
        goOffline();
        pager = showVideos();
        final View retry = pager.getPager(0).findViewById(R.id.ll_network);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        goOnline();
        retry.performClick();
        final GridView episodes = pager.getPager(0).findViewById(R.id.gv_diversity);
        waitUntil(() -> episodes.getAdapter().getCount() == 40);
    }
}
