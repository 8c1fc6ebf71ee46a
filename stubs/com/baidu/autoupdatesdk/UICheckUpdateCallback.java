/*
 * Stand-in for the update-check SDK's callback (see BDAutoUpdateSDK).
 */
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

    void onCheckComplete();
}
