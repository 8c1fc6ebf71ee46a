/*
 * Robolectric tests for the info tab of MainActivity. Each test gets an activity, either from the
 * inherited showInfo or by building it with Robolectric, and some first change what the test
 * server answers or go offline. They then read views by id and the intents the activity started.
 * The checks cover the filled-in views, where each tap leads, the retry panel after a failed load,
 * and that panel showing again when the tab is left and then revisited. Data arrives
 * asynchronously, so some tests poll with waitUntil and only tap a view after it has become
 * visible.
 */
package com.obsazo.nymfz.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.seemove.RoleOrStarInfoActivity;
import com.obsazo.nymfz.seemove.WebViewActivity;
import com.obsazo.nymfz.zfst.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FragmentWikipediaTest extends AppTesting {

    /**
     * Returns the current text of the view with this id as a String; the cast fails if the id
     * names a view that is not a TextView.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void infoTabShowsTheTitleFromTheServer() throws Exception {
        MainActivity activity = showInfo();
        assertEquals("示例剧集", text(activity, R.id.tv_name));
        assertTrue(text(activity, R.id.tv_preview).startsWith("导演: "));
        // A non-null drawable means the cover picture was set from the loaded data.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_moviePic)).getDrawable());
        LinearLayout stars = activity.findViewById(R.id.ll_protagonistPic);
        // Four star entries were built from the reply. Each entry is a LinearLayout whose child 1
        // is the name label, so getChildAt(1) reads the name of the second entry.
        assertEquals(4, stars.getChildCount());
        assertEquals("演员乙", ((TextView) ((LinearLayout) stars.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.ll_rolePic)).getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_buzze).getVisibility());
        assertEquals("剧情知多少", text(activity, R.id.tv_buzze_dsc));
        assertTrue(text(activity, R.id.tv_introduction).startsWith("一个书生"));
    }

    @Test
    public void linksOpenTheBrowserAndTheStarPages() throws Exception {
        MainActivity activity = showInfo();
        // The play row is hidden until this broadcast arrives, so the test sends it and waits for
        // the row before clicking; clicking earlier would start nothing and the next started
        // activity would be null.
        activity.sendBroadcast(new Intent("seeMovie.action.videoAvailable"));
        waitUntil(() -> activity.findViewById(R.id.ll_play).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.ll_play).performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // starts that came after it.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.getAddress() + "page/preview", play.getStringExtra("url"));
        activity.findViewById(R.id.ll_buzze).performClick();
        // Tapping the quiz row opens WebViewActivity with the quiz page url.
        assertEquals(server.getAddress() + "page/quiz", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        LinearLayout stars = activity.findViewById(R.id.ll_protagonistPic);
        ((LinearLayout) stars.getChildAt(2)).getChildAt(0).performClick();
        // The tap on child 0 of the third entry opens the star page with the whole list of four
        // urls, the zero-based index of the tapped entry (2) and the series name.
        Intent star = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoleOrStarInfoActivity.class.getName(), star.getComponent().getClassName());
        assertEquals(4, star.getStringArrayListExtra("url").size());
        assertEquals(server.getAddress() + "page/actor3", star.getStringArrayListExtra("url").get(2));
        assertEquals(2, star.getIntExtra("position", -1));
        assertEquals("示例剧集", star.getStringExtra("name"));
    }

    @Test
    public void aQuizWithoutATitleIsHidden() throws Exception {
        // Every request now gets this reply. Its quiz title is empty, so the quiz row must be GONE
        // while the name is still filled in.
        answerAll("{\"code\":0,\"data\":{\"name\":\"n\",\"brief\":\"b\",\"preview\":{\"pre_thumb\":\"\",\"pre_url\":\"\"},"
                + "\"actors\":[],\"roles\":[],\"quiz\":{\"url\":\"\",\"cover_url\":\"\",\"title\":\"\"}}}");
        MainActivity activity = showInfo();
        assertEquals("n", text(activity, R.id.tv_name));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_buzze).getVisibility());
    }

    @Test
    public void failureShowsTheRetryPanelAndATapRetries() throws Exception {
        goOffline();
        // setupActivity runs the activity up to resume, so the first load starts while offline.
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> activity.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
        // Once the retry panel shows, the progress bar is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.pb_wikipdia).getVisibility());
        goOnline();
        activity.findViewById(R.id.ll_network).performClick();
        // Right after the tap the progress bar is visible again, before the new reply arrives. The
        // content only becomes visible after the reply has been applied.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_wikipdia).getVisibility());
        waitUntil(() -> activity.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
        assertEquals("示例剧集", text(activity, R.id.tv_name));
    }

    @Test
    public void aFailureThatComesAfterLeavingTheTabShowsOnReturn() throws Exception {
        goOffline();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        final MainActivity activity = controller.get();
        ((RadioButton) activity.findViewById(R.id.rb_pot)).setChecked(true);
        // The pot tab is checked between create and start, so the info tab's load fails while
        // another tab is showing.
        controller.start().resume().visible();
        waitUntil(() -> activity.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
        // settle lets the pending work finish before switching back to the info tab.
        settle();
        ((RadioButton) activity.findViewById(R.id.rb_wikipedia)).setChecked(true);
        // The null check covers the moment after switching, when the info tab's views may not be
        // attached yet. The failure that came while the tab was away must still show its retry
        // panel.
        waitUntil(() -> activity.findViewById(R.id.pb_wikipdia) != null
                && activity.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
    }
}
