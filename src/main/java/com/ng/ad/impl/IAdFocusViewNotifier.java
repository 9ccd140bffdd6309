/*
 * Focus ad callbacks; only the inherited onFailedAdCb, nothing of its own.
 */
package com.ng.ad.impl;

public interface IAdFocusViewNotifier extends IAdViewBaseNotifier {
}
