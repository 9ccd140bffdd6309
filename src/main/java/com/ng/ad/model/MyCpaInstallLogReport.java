/*
 * Holds one install report: a form id, a download id, the package name and the install open and
 * close times. The report is then passed to the collector singleton by SubmitL, which returns what
 * that collector's add call returns. iSubmitTimes changes only through nextSumbmitTimes, which
 * raises it by one.
 */
package com.ng.ad.model;

import java.io.Serializable;
import java.util.Date;

public class MyCpaInstallLogReport implements Serializable {
    public String appPackageName;
    public String downAppidEncode;
    public String formId;
    public int iSubmitTimes = 0; // 0: first submit.

    public Date iTimeInstallClosed;
    public Date iTimeInstallOpened;

    private static final long serialVersionUID = 1L;

    /**
     * The download id is stored exactly as given in downAppidEncode; no encoding happens here.
     */
    public MyCpaInstallLogReport(String formId, String downAppid) {
        this.formId = formId;
        downAppidEncode = downAppid;
    }

    public void ReportAppPackageName(String packaageName) {
        appPackageName = packaageName;
    }

    public void ReportInstallClose(Date timeClose) {
        iTimeInstallClosed = timeClose;
    }

    public void ReportInstallOpen(Date timeOpen) {
        iTimeInstallOpened = timeOpen;
    }

    public boolean SubmitL() {
        return MyCpaInstallCollector.getInstance().add(this);
    }

    public void nextSumbmitTimes() {
        iSubmitTimes++;
    }
}
