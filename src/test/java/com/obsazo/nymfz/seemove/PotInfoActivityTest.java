/*
 * Robolectric test of PotInfoActivity, which shows one ViewPager page per episode. The intent
 * carries num (the 1-based episode to open), count and name. The test checks the page count, the
 * start page and each page's story text once it has loaded. It also checks that the play button
 * opens WebViewActivity with that episode's url, and that the button is hidden when the episode
 * has no url.
 */
package com.obsazo.nymfz.seemove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.zfst.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PotInfoActivityTest extends AppTesting {

    @Test
    public void eachPageShowsItsEpisodeAndPlaysWhenItHasAUrl() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PotInfoActivity.class)
                .putExtra("num", 1).putExtra("count", 26).putExtra("name", "示例剧集");
        PotInfoActivity activity = Robolectric.buildActivity(PotInfoActivity.class, intent).setup().get();
        final ViewPager pager = activity.findViewById(R.id.vp_pot_info);
        assertEquals(26, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Pages fill asynchronously and only attached pages are children, so the test waits until
        // the first page and its neighbour both carry their numbers.
        waitUntil(() -> page(pager, "第1集") != null && page(pager, "第2集") != null);

        View first = page(pager, "第1集");
        assertTrue(((TextView) first.findViewById(R.id.tv_content)).getText().toString().startsWith("狐女来到山林"));
        // Episode 2 has no url in the reply, so its play button is GONE.
        assertEquals(View.GONE, page(pager, "第2集").findViewById(R.id.bt_play).getVisibility());
        first.findViewById(R.id.bt_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.getAddress() + "page/episode1", play.getStringExtra("url"));
    }

    /**
     * Returns the attached page whose number label equals num, or null when that page is not a
     * child. A ViewPager by default keeps only the current page and its neighbours.
     */
    private static View page(ViewPager pager, String num) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (num.equals(((TextView) page.findViewById(R.id.tv_num)).getText().toString())) {
                return page;
            }
        }
        return null;
    }
}
