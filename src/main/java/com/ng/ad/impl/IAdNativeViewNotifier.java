/*
 * Native ad callbacks; only the inherited onFailedAdCb, nothing of its own.
 */
package com.ng.ad.impl;

public interface IAdNativeViewNotifier extends IAdViewBaseNotifier {
}
