/*
 * Banner ad callbacks; adds nothing to the inherited failure callback.
 */
package com.ng.ad.impl;

public interface IAdBannerViewNotifier extends IAdViewBaseNotifier {
}
