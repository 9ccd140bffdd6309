/*
 * Video ad callbacks for show and close, plus the inherited failure; no destroy callback.
 */
package com.ng.ad.impl;

public interface IAdVideoNotifier extends IAdViewBaseNotifier {

    void onShowAdCb();

    void onCloseAdCb();
}
