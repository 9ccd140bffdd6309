/*
 * Spot ad callbacks for show, destroy and close, plus the inherited failure.
 */
package com.ng.ad.impl;

public interface IAdSpotNotifier extends IAdViewBaseNotifier {

    void onShowAdCb();

    void onDestoryAdCb();

    void onCloseAdCb();
}
