/*
 * Three no-argument click callbacks, one for each control button.
 */
package com.ng.ad.impl;

/** 视频广告上控制按钮（放大、返回、缩小）的点击回调，由应用实现。 */
public interface ControlBtnImpl {

    void enlargeClick();

    void backClick();

    void narrowClick();
}
