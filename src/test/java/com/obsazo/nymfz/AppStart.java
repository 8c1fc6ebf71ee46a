/*
 * The server address reaches the app through the seemovie.server system property, which
 * ServerRequest reads on every request. The loop idles the main looper because request results
 * arrive as callbacks posted there.
 */
package com.obsazo.nymfz;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.zfst.R;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: runs the content server stand-in, launches MainActivity under Robolectric
 * as Android would, waits for the info tab and prints what the screen shows.
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; getAddress then gives the address the app
        // should use.
        ContentServer server = new ContentServer(0);
        System.setProperty("seemovie.server", server.getAddress());
        System.setProperty("slidingmenu.param", "1");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The loop ends when the content becomes visible or after ten seconds; on timeout nothing
        // fails, and the printout shows whatever state the screen reached.
        long end = System.currentTimeMillis() + 10000;
        while (activity.findViewById(R.id.sv_content).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("title: " + text(activity, R.id.tv_movie_name));
        for (int id : new int[] {R.id.rb_wikipedia, R.id.rb_pot, R.id.rb_picture, R.id.rb_video}) {
            View tab = activity.findViewById(id);
            // Tabs that are not VISIBLE are printed with a "(hidden)" suffix rather than skipped.
            System.out.println("tab: " + ((TextView) tab).getText() + (tab.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        System.out.println("name: " + text(activity, R.id.tv_name));
        System.out.println("preview:\n" + text(activity, R.id.tv_preview));
        System.out.println("stars: " + names(activity, R.id.ll_protagonistPic));
        System.out.println("roles: " + names(activity, R.id.ll_rolePic));
        server.stop();
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    private static String names(MainActivity activity, int id) {
        LinearLayout row = activity.findViewById(id);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Each child of the row is a LinearLayout whose second child is a TextView; the texts
            // are joined with ", ".
            names.append(i == 0 ? "" : ", ").append(((TextView) ((LinearLayout) row.getChildAt(i)).getChildAt(1)).getText());
        }
        return names.toString();
    }
}
