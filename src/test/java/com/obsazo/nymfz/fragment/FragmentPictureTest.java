/*
 * Robolectric tests of the picture tab's two-page MyViewPager, with stills and wallpapers, each an
 * lv_picture list showing three pictures per row. Each page loads independently: reaching the end
 * appends only that page's rows, a failure shows only that page's retry panel, and the strip's tip
 * bar tracks the selected page.
 */
package com.obsazo.nymfz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.seemove.PictureInfoActivity;
import com.obsazo.nymfz.ui.MyViewPager;
import com.obsazo.nymfz.zfst.R;

import org.junit.Test;

public class FragmentPictureTest extends AppTesting {

    private static ListView list(MyViewPager pager, int page) {
        return pager.getPager(page).findViewById(R.id.lv_picture);
    }

    @Test
    public void picturesComeInRowsOfThreeAndTheEndLoadsTheNextPage() throws Exception {
        MainActivity activity = showTab(R.id.rb_picture);
        MyViewPager pager = activity.findViewById(R.id.vp_picture);
        final ListView stills = list(pager, 0);
        final ListView wallpapers = list(pager, 1);
        waitUntil(() -> stills.getAdapter().getCount() == 6 && wallpapers.getAdapter().getCount() == 6);
        stills.layout(0, 0, 480, 800);
        stills.getChildAt(1).findViewById(R.id.iv_pic_2).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureInfoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("still", open.getStringExtra("type"));
        // The expected 4 is row index 1 times three pictures per row, plus iv_pic_2's offset of 1
        // within its row.
        assertEquals(4, open.getIntExtra("position", -1));

        scrollToEnd(stills);
        // The stills grow from 6 to 8 rows while the wallpapers stay at 6, so reaching one page's
        // end loads only that page.
        waitUntil(() -> stills.getAdapter().getCount() == 8 && stills.getFooterViewsCount() == 0);
        assertEquals(6, wallpapers.getAdapter().getCount());
    }

    @Test
    public void theEndOfALongListLoadsEachPageOnce() throws Exception {
        MyViewPager pager = showTab(R.id.rb_picture).findViewById(R.id.vp_picture);
        final ListView wallpapers = list(pager, 1);
        wallpapers.layout(0, 0, 480, 800);
        // Three rounds: wait for 6 rows and scroll, then 12, then 18; each scroll must add exactly
        // six rows before the next round's wait can pass.
        for (int rows = 6; rows <= 18; rows += 6) {
            final int shown = rows;
            waitUntil(() -> wallpapers.getAdapter().getCount() == shown);
            scrollToEnd(wallpapers);
        }
        waitUntil(() -> wallpapers.getAdapter().getCount() >= 20 && wallpapers.getFooterViewsCount() == 0);
        // At 20 rows the list is exhausted: another scroll to the end shows the footer at once,
        // the footer is then removed, and no rows are added.
        scrollToEnd(wallpapers);
        assertEquals(1, wallpapers.getFooterViewsCount());
        waitUntil(() -> wallpapers.getFooterViewsCount() == 0);
        assertEquals(20, wallpapers.getAdapter().getCount());
    }

    @Test
    public void aTabClickSelectsItsPageAndMovesTheTipBar() {
        MainActivity activity = showTab(R.id.rb_picture);
        MyViewPager pager = activity.findViewById(R.id.vp_picture);
        // The pager's child 0 is the strip, with the tab row at its child 0 and the tip bar at its
        // child 1; the pager's child 1 is the inner ViewPager.
        ViewGroup strip = (ViewGroup) pager.getChildAt(0);
        View tipBar = strip.getChildAt(1);
        TextView wallpaperTab = (TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(2);
        assertEquals("壁纸", wallpaperTab.getText().toString());
        wallpaperTab.performClick();
        assertEquals(1, ((ViewPager) pager.getChildAt(1)).getCurrentItem());
        // With two tabs each one is half the screen wide, so selecting the second sets the tip
        // bar's left margin to one tab width, e.g. 240 px on a 480 px screen.
        int tabWidth = activity.getResources().getDisplayMetrics().widthPixels / 2;
        assertEquals(tabWidth, ((ViewGroup.MarginLayoutParams) tipBar.getLayoutParams()).leftMargin);
    }

    @Test
    public void aSwipeMovesTheTipBarWithThePage() {
        MainActivity activity = showTab(R.id.rb_picture);
        MyViewPager pager = activity.findViewById(R.id.vp_picture);
        ViewPager pages = (ViewPager) pager.getChildAt(1);
        View tipBar = ((ViewGroup) pager.getChildAt(0)).getChildAt(1);
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        // Twelve moves from x=380 to x=160 in 20 px steps drag the page 240 px, half its 480 px
        // width; mid-drag the tip bar must sit strictly between the two tab positions.
        for (int x = 380; x >= 160; x -= 20) {
            pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        int margin = ((ViewGroup.MarginLayoutParams) tipBar.getLayoutParams()).leftMargin;
        assertTrue(margin > 0 && margin < activity.getResources().getDisplayMetrics().widthPixels / 2);
        pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 160, 300, 0));
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void failureShowsTheRetryPanelAndATapReloadsItsPageOnly() throws Exception {
        String threeStills = "{\"code\":0,\"data\":{\"pictures\":[{\"thumb\":\"\",\"picture\":\"a\"},"
                + "{\"thumb\":\"\",\"picture\":\"b\"},{\"thumb\":\"\",\"picture\":\"c\"}]}}";
        answerAll(FAILURE);
        // Under AppTesting's longest-match rule, the stills request, whose address holds
        // type=photo, gets three pictures that fill one row; the wallpaper request gets FAILURE.
        answer("type=photo", threeStills);
        final MyViewPager pager = showTab(R.id.rb_picture).findViewById(R.id.vp_picture);
        final View retry = pager.getPager(1).findViewById(R.id.ll_network);
        waitUntil(() -> list(pager, 0).getAdapter().getCount() == 1 && retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        settle();
        // The still list keeps its single row, so tapping the wallpaper page's retry reloaded only
        // that page.
        assertEquals(1, list(pager, 0).getAdapter().getCount());
        answer("type=wallpaper", threeStills);
        retry.performClick();
        waitUntil(() -> list(pager, 1).getAdapter().getCount() == 1);
    }
}
