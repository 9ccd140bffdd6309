/*
 * Root callback type: every ad kind reports failure through onFailedAdCb with a reason text.
 */
package com.ng.ad.impl;

/** 各类广告回调的公共父接口。 */
public interface IAdViewBaseNotifier {

    void onFailedAdCb(String reason);
}
