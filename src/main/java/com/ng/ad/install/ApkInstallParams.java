/*
 * Groups the data for one APK install request: the owner that supplies the file, the context, the
 * app model and whether installation should start automatically.
 */
package com.ng.ad.install;

import android.content.Context;

import com.ng.ad.model.MyCpaAppModel;

public class ApkInstallParams {

    final FileNameGenerator owner;
    public Context context;
    public MyCpaAppModel model;
    public boolean autoInstall;

    public ApkInstallParams(FileNameGenerator owner, Context context, MyCpaAppModel model, boolean autoInstall) {
        this.owner = owner;
        this.context = context;
        this.model = model;
        this.autoInstall = autoInstall;
    }
}
