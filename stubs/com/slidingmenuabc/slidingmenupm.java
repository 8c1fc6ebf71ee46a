/*
 * Stand-in for a part of the ad SDK (see slidingmenuadm): with no ad network here, smpn() shows
 * nothing.
 */
package com.slidingmenuabc;

import android.content.Context;

public class slidingmenupm {

    public static slidingmenupm getInstance(Context context) {
        return new slidingmenupm();
    }

    public void smpn() {
    }
}
