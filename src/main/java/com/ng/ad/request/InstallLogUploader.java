/*
 * Sends the queued install reports in one JSON request. upload starts a thread that runs execute
 * under the instance lock, so two uploads never overlap on the shared reports field. execute
 * snapshots the queue, raises each report's submit count and posts the logs; processResult then
 * removes exactly that snapshot.
 */
package com.ng.ad.request;

import android.content.Context;

import com.ng.ad.model.MyCpaInstallCollector;
import com.ng.ad.model.MyCpaInstallLogReport;
import com.ng.ad.utils.DateUtils;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传CPA安装日志（MyCpaInstallCollector中的队列），成功后移出队列。
 */
public class InstallLogUploader extends BaseRequest {
	private static InstallLogUploader instance = null;
	private ArrayList<MyCpaInstallLogReport> reports;

	public static synchronized InstallLogUploader getInstance() {
		if (instance == null) {
			instance = new InstallLogUploader();
		}
		return instance;
	}

	public void upload(Context context) {
		// Keeps only the application context, so an Activity passed in is not held by the
		// singleton.
		this.context = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (InstallLogUploader.this) {
					execute();
				}
			}
		}).start();
	}

	@Override
	public Result execute() {
		reports = MyCpaInstallCollector.getInstance().getReports();
		Result result = new Result();
		if (reports.isEmpty()) {
			// An empty queue returns a default Result without any network call.
			return result;
		}
		try {
			JSONArray logs = new JSONArray();
			for (MyCpaInstallLogReport r : reports) {
				// The count rises before sending, so an attempt counts even when the request then
				// fails.
				r.nextSumbmitTimes();
				logs.put(new JSONObject().put("formId", r.formId).put("downAppidEncode", r.downAppidEncode)
						.put("appPackageName", r.appPackageName).put("submitTimes", r.iSubmitTimes)
						.put("stime", DateUtils.format(r.iTimeInstallOpened))
						.put("etime", DateUtils.format(r.iTimeInstallClosed)));
			}
			JSONObject body = buildJsonBody("");
			body.put("installLogs", logs);
			result = handleResponse(new HttpClient2().post("http://203.0.113.200:80/api/installlog.bin", body));
		} catch (Exception e) {
			TtggLog.logError("Ttgg", "install log upload failed: " + e);
		}
		return result;
	}

	@Override
	public void processResult(JSONObject json, Result result) {
		// Removes the snapshot taken in execute; reports queued during the request stay for the
		// next upload.
		MyCpaInstallCollector.getInstance().remove(reports);
	}
}
