/*
 * Robolectric tests of PictureInfoActivity, which pages through pictures of one type in a
 * ViewPager and has save and set-as-wallpaper buttons. The helper open builds the activity from a
 * type and a start position; the tests then wait for the buttons, which show after the picture
 * list has loaded. Save is checked through the toast naming the saved file and that file's size.
 * The wallpaper button is checked through the ATTACH_DATA chooser it starts for a result and the
 * toast shown for that result. Two tests point the fourth picture at a stopped server and check
 * what the buttons do on and around that page.
 */
package com.obsazo.nymfz.seemove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsazo.nymfz.AppTesting;
import com.obsazo.nymfz.zfst.R;

import contentserver.ContentServer;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PictureInfoActivityTest extends AppTesting {

    /**
     * setup runs create, start, resume and visible, so loading has already begun when this
     * returns.
     */
    private static PictureInfoActivity open(String type, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureInfoActivity.class)
                .putExtra("type", type).putExtra("position", position);
        return Robolectric.buildActivity(PictureInfoActivity.class, intent).setup().get();
    }

    @Test
    public void aStillOpensAtItsPositionZoomableAndIsSaved() throws Exception {
        final PictureInfoActivity activity = open("still", 4);
        // The buttons appear only after loading; reading the pager earlier could find no adapter.
        waitUntil(() -> activity.findViewById(R.id.bt_save).getVisibility() == View.VISIBLE);
        // The still type shows its own label and hides the wallpaper button.
        assertEquals("剧照", ((TextView) activity.findViewById(R.id.tv_picture_type)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.bt_wallpaper).getVisibility());
        ViewPager pager = activity.findViewById(R.id.vp_picture_info);
        // The test server's still list has 22 entries, and the pager opens on the requested
        // position 4.
        assertEquals(22, pager.getAdapter().getCount());
        assertEquals(4, pager.getCurrentItem());
        // Only the pages the ViewPager has attached are its children, so the loop requires that at
        // least one of them shows its picture with the MATRIX scale type.
        boolean zoomable = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView picture = pager.getChildAt(i).findViewById(R.id.iv_picture);
            zoomable |= picture.getScaleType() == ImageView.ScaleType.MATRIX;
        }
        assertTrue(zoomable);
        activity.findViewById(R.id.bt_save).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is a fixed prefix followed by an absolute path that starts with "/". Removing
        // the prefix leaves the path, and the file there must be non-empty.
        assertTrue(toast, toast.startsWith("图片已保存在/"));
        assertTrue(new File(toast.substring("图片已保存在".length())).length() > 0);
    }

    @Test
    public void aWallpaperIsHandedToTheChooserAndTheResultToasts() throws Exception {
        final PictureInfoActivity activity = open("wallpaper", 0);
        final View button = activity.findViewById(R.id.bt_wallpaper);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        // The tap makes the button unclickable until the chooser's result comes back.
        assertEquals(false, button.isClickable());
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_ATTACH_DATA, chooser.intent.getAction());
        assertNotNull(chooser.intent.getData());
        // receiveResult hands the result to the activity. RESULT_OK toasts success, and
        // RESULT_CANCELED with null data toasts failure and makes the button clickable again.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("壁纸设置失败", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isClickable());
    }

    @Test
    public void failureShowsTheRetryPanelAndATapFetchesThePictures() throws Exception {
        goOffline();
        final PictureInfoActivity activity = open("wallpaper", 0);
        waitUntil(() -> activity.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
        goOnline();
        activity.findViewById(R.id.ll_network).performClick();
        final ViewPager pager = activity.findViewById(R.id.vp_picture_info);
        // After the retry tap the pager gets an adapter with 60 wallpapers from the test server.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 60);
    }

    /** Opens four wallpapers at the third once its buttons show; the fourth's server is gone. */
    private PictureInfoActivity openAtTheThirdWithTheFourthGone() throws Exception {
        // A server that is started and then stopped at once leaves an address that no longer
        // answers, so img/3 cannot load.
        ContentServer gone = new ContentServer(0);
        gone.stop();
        String at = server.getAddress();
        // Every request now answers this list: three images from the running server and one from
        // the stopped one.
        answerAll("{\"code\":0,\"data\":[\"" + at + "img/0\",\"" + at + "img/1\",\"" + at + "img/2\",\"" + gone.getAddress() + "img/3\"]}");
        final PictureInfoActivity activity = open("wallpaper", 2);
        waitUntil(() -> activity.findViewById(R.id.bt_wallpaper).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void saveTakesThePageShownAfterComingBackToTheWallpaperPage() throws Exception {
        final PictureInfoActivity activity = openAtTheThirdWithTheFourthGone();
        activity.findViewById(R.id.bt_wallpaper).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ViewPager pager = activity.findViewById(R.id.vp_picture_info);
        // The test starts the wallpaper flow on page 2, moves to the broken page 3 and back to 2.
        // Save must then still store page 2's picture.
        pager.setCurrentItem(3);
        pager.setCurrentItem(2);
        activity.findViewById(R.id.bt_save).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片已保存在/"));
    }

    @Test
    public void aPictureThatDoesNotLoadIsNeitherSavedNorSet() throws Exception {
        PictureInfoActivity activity = openAtTheThirdWithTheFourthGone();
        View button = activity.findViewById(R.id.bt_wallpaper);
        ((ViewPager) activity.findViewById(R.id.vp_picture_info)).setCurrentItem(3);
        // On page 3 both buttons are tapped. Only the wallpaper failure toast may appear, so
        // exactly one toast is shown, no chooser is started and the button is clickable again.
        activity.findViewById(R.id.bt_save).performClick();
        button.performClick();
        waitUntil(() -> "壁纸设置失败".equals(ShadowToast.getTextOfLatestToast()));
        // settle lets any late work run before the toasts are counted.
        settle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(button.isClickable());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
