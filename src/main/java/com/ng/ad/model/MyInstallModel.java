/*
 * Pairs an app model with the start and end times of its install.
 */
package com.ng.ad.model;

import java.util.Date;

public class MyInstallModel {
    public MyCpaAppModel apkVo;
    public Date endInstall;

    public Date startInstall;
}
