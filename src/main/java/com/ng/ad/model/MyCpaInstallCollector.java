/*
 * Process-wide queue of install reports; every access is guarded by the instance lock.
 */
package com.ng.ad.model;

import java.util.ArrayList;

/**
 * 待上传的CPA安装日志队列。
 */
public class MyCpaInstallCollector {
	private static MyCpaInstallCollector instance = null;
	private final ArrayList<MyCpaInstallLogReport> reports = new ArrayList<MyCpaInstallLogReport>();

	public static synchronized MyCpaInstallCollector getInstance() {
		if (instance == null) {
			instance = new MyCpaInstallCollector();
		}
		return instance;
	}

	public synchronized boolean add(MyCpaInstallLogReport report) {
		return reports.add(report);
	}

	public synchronized ArrayList<MyCpaInstallLogReport> getReports() {
		// Returns a copy, so callers can iterate over it while other threads add reports.
		return new ArrayList<MyCpaInstallLogReport>(reports);
	}

	public synchronized void remove(ArrayList<MyCpaInstallLogReport> sent) {
		// removeAll drops every element equal to one that was sent, so reports added after the
		// snapshot stay queued.
		reports.removeAll(sent);
	}
}
