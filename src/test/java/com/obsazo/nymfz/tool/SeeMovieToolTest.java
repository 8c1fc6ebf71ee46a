/*
 * Robolectric test that SeeMovieTool.downloadApk queues a DownloadManager request for the given
 * url, stores its id in GlobalValue.sDownApkId and sets GlobalValue.sIsDownLoadding. The request's
 * destination is a fixed file name under appfiles/apk.
 */
package com.obsazo.nymfz.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.obsazo.nymfz.data.GlobalValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeeMovieToolTest {

    @Test
    public void downloadApkEnqueuesTheApkIntoItsFolderAndRecordsIt() {
        Context context = RuntimeEnvironment.getApplication();
        SeeMovieTool.downloadApk("http://a/game.apk", context);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is looked up by the id that downloadApk stored, so a wrong stored id would
        // fail here.
        DownloadManager.Request request = shadowOf(manager).getRequest(GlobalValue.sDownApkId);
        assertEquals("http://a/game.apk", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/appfiles/apk/huobaoniao.apk"));
        assertTrue(GlobalValue.sIsDownLoadding);
    }
}
