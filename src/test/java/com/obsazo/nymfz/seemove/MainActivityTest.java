/*
 * Robolectric tests of MainActivity's title, its bottom tabs and the effect of the
 * slidingmenu.param system property. Each test builds an activity and checks which fragment sits
 * in ll_content, each tab's text colour and icon tint, and which views are visible. The two
 * property tests set the property before building the activity and also check whether pressing
 * back shows a toast.
 */
package com.obsazo.nymfz.seemove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.fragment.FragmentPot;
import com.obsazo.nymfz.fragment.FragmentWikipedia;
import com.obsazo.nymfz.zfst.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTesting {

    @Test
    public void startShowsTitleTabsAndInfoTab() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("示例剧集", ((TextView) activity.findViewById(R.id.tv_movie_name)).getText().toString());
        // By default the info tab is checked and its fragment fills ll_content. The picture tab
        // shows and the video tab stays hidden.
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_wikipedia)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb_picture).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rb_video).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_content) instanceof FragmentWikipedia);
    }

    @Test
    public void checkingATabSwapsItsFragmentInAndRestylesTheTabs() {
        MainActivity activity = showTab(R.id.rb_pot);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_content) instanceof FragmentPot);
        // The checked tab gets the selected text colour and a SRC_IN tint of color_normal on its
        // top drawable, which is index 1 of getCompoundDrawables (left, top, right, bottom).
        // Unchecked tabs get black text and a gray tint.
        int selected = activity.getResources().getColor(R.color.bottomBarTextSelectColor);
        assertEquals(selected, ((RadioButton) activity.findViewById(R.id.rb_pot)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((RadioButton) activity.findViewById(R.id.rb_wikipedia)).getCurrentTextColor());
        int tint = activity.getResources().getColor(R.color.color_normal);
        assertEquals(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN),
                ((RadioButton) activity.findViewById(R.id.rb_pot)).getCompoundDrawables()[1].getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN),
                ((RadioButton) activity.findViewById(R.id.rb_wikipedia)).getCompoundDrawables()[1].getColorFilter());
    }

    @Test
    public void onlineParameterOneShowsTheVideoTabAndPlayRow() throws Exception {
        // With the value "1" the video tab and the play row are visible, and pressing back shows
        // the toast.
        System.setProperty("slidingmenu.param", "1");
        final MainActivity activity = showInfo();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rb_video).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_play).getVisibility());
        activity.onBackPressed();
        assertEquals("下载个游戏玩玩吧~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anyOtherOnlineParameterLeavesTheVideoTabHidden() throws Exception {
        // With the value "0" both views stay GONE.
        System.setProperty("slidingmenu.param", "0");
        final MainActivity activity = showInfo();
        assertEquals(View.GONE, activity.findViewById(R.id.rb_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_play).getVisibility());
        activity.onBackPressed();
        // Pressing back shows no toast at all, so the latest toast text is null.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
