/*
 * Stand-in for the ad SDK, which no registry here serves and whose ad network can't be reached.
 * The online parameter comes from the setting slidingmenu.param (a Java system property); with
 * the setting absent there is no ad network, so the answer is onNetworkUnavailable(). Like a
 * network answer, it arrives later on the main thread.
 */
package com.slidingmenuabc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.slidingmenuabc.nminterface.GetOnlineParamListener;

public class slidingmenuadm {

    public static slidingmenuadm getInstance(Context context) {
        return new slidingmenuadm();
    }

    public void init(String appId, boolean debug) {
    }

    public void smzxcs(String channel, final GetOnlineParamListener listener) {
        final String param = System.getProperty("slidingmenu.param");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (param == null) {
                    listener.onNetworkUnavailable();
                } else {
                    listener.onGetOnlineParamSuccess(param);
                }
            }
        });
    }
}
