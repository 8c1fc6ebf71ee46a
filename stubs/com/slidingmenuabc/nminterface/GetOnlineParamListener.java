/*
 * Stand-in for the ad SDK's online-parameter callback (see slidingmenuadm).
 */
package com.slidingmenuabc.nminterface;

public interface GetOnlineParamListener {

    void onGetOnlineParamSuccess(String data);

    void onNetworkUnavailable();

    void onError(int code, String errorType, String errorMessage);
}
