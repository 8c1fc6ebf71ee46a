/*
 * Robolectric tests of the plot tab's lv_pot list. They cover the first page of 20 episode rows,
 * expanding and collapsing a row, appending the next page at the end, the tip shown for an empty
 * reply, and two failure paths: a retry panel when nothing is loaded and a toast when rows already
 * show.
 */
package com.obsazo.nymfz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.zfst.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FragmentPotTest extends AppTesting {

    private MainActivity showPlot(int rows) throws Exception {
        final MainActivity activity = showTab(R.id.rb_pot);
        final ListView list = activity.findViewById(R.id.lv_pot);
        // Footers are subtracted so that the loading row at the list's end is not counted as an
        // episode.
        waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
        return activity;
    }

    @Test
    public void plotRowsExpandAndTheEndLoadsTheNextPage() throws Exception {
        MainActivity activity = showPlot(20);
        final ListView list = activity.findViewById(R.id.lv_pot);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("第1集", ((TextView) row.findViewById(R.id.tv_pot_num)).getText().toString());
        TextView story = row.findViewById(R.id.tv_content);
        assertTrue(story.getText().toString().startsWith("狐女来到山林"));
        row.performClick();
        // One click expands the story to unlimited lines with the up arrow; a second click
        // collapses it to two lines with the down arrow.
        assertEquals(Integer.MAX_VALUE, story.getMaxLines());
        assertEquals(R.drawable.ic_up, shadowOf(((ImageView) row.findViewById(R.id.iv_tip)).getDrawable()).getCreatedFromResId());
        row.performClick();
        assertEquals(2, story.getMaxLines());
        assertEquals(R.drawable.ic_down, shadowOf(((ImageView) row.findViewById(R.id.iv_tip)).getDrawable()).getCreatedFromResId());

        scrollToEnd(list);
        // The footer is added as soon as the end is reached, before the reply arrives; the next
        // page then brings the count to 26 and the footer is removed.
        assertEquals(1, list.getFooterViewsCount());
        waitUntil(() -> list.getAdapter().getCount() == 26);
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tip).getVisibility());
    }

    @Test
    public void anEmptyReplyShowsTheTip() throws Exception {
        final MainActivity activity = showInfo();
        // The info tab loads from the real server first; every later request, the plot's included,
        // then gets an empty stories list.
        answerAll("{\"code\":0,\"data\":{\"stories\":[]}}");
        ((RadioButton) activity.findViewById(R.id.rb_pot)).setChecked(true);
        waitUntil(() -> activity.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.pb_pot).getVisibility());
    }

    @Test
    public void failureWithNothingLoadedShowsTheRetryPanelAndATapAsksAgain() throws Exception {
        goOffline();
        final MainActivity activity = showTab(R.id.rb_pot);
        waitUntil(() -> activity.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
        // goOnline changes the seemovie.server property, and the retry's request reads it afresh,
        // so the tap reaches the new server.
        goOnline();
        activity.findViewById(R.id.ll_network).performClick();
        final ListView list = activity.findViewById(R.id.lv_pot);
        waitUntil(() -> list.getAdapter().getCount() == 20);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_network).getVisibility());
    }

    @Test
    public void failureWithRowsLoadedToastsAndKeepsThem() throws Exception {
        MainActivity activity = showPlot(20);
        ListView list = activity.findViewById(R.id.lv_pot);
        goOffline();
        scrollToEnd(list);
        waitUntil(() -> "网络错误,请刷新重试".equals(ShadowToast.getTextOfLatestToast()));
        // The adapter count includes footers, so a count of 20 also shows that the loading footer
        // was removed after the failure.
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_network).getVisibility());
    }
}
