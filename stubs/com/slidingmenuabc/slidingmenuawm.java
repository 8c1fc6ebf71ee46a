/*
 * Stand-in for a part of the ad SDK (see slidingmenuadm): with no ad network here, smzsggq() shows
 * nothing.
 */
package com.slidingmenuabc;

import android.content.Context;

public class slidingmenuawm {

    public static slidingmenuawm getInstance(Context context) {
        return new slidingmenuawm();
    }

    public void smzsggq() {
    }
}
