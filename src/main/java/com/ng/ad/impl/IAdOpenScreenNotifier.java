/*
 * Open-screen ad callbacks for show, destroy and close, plus the inherited failure.
 */
package com.ng.ad.impl;

public interface IAdOpenScreenNotifier extends IAdViewBaseNotifier {

    void onShowAdCb();

    void onDestoryAdCb();

    void onCloseAdCb();
}
