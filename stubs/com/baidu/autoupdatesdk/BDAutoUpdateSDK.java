/*
 * Stand-in for the update-check SDK, which no registry here serves. There is no update service
 * on this machine, so the check finds nothing to offer and completes at once.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        callback.onCheckComplete();
    }
}
