/*
 * Stand-in for a part of the ad SDK (see slidingmenuadm): with no ad network here, smcjkjfs() shows
 * nothing.
 */
package com.slidingmenuabc;

import android.content.Context;

public class slidingmenuicm {

    public static slidingmenuicm getInstance(Context context) {
        return new slidingmenuicm();
    }

    public void smcjkjfs() {
    }
}
