/*
 * Uploads the collected form log records as one batch and reports the outcome to an optional
 * CommiteLogListener. Without a network it returns code -2 and sends no callback, and with no
 * records it returns a default Result and makes no request. After a successful upload it drops as
 * many stored records as the server says it accepted.
 */
package com.ng.ad.request;

import android.content.Context;
import android.os.Bundle;

import com.ng.ad.form.FormLogRecord;
import com.ng.ad.form.FormLogsCollector;
import com.ng.ad.sdk.privates.impl.CommiteLogListener;
import com.ng.ad.utils.NetworkDialogHelper;
import com.ng.ad.utils.TtggLog;

import java.util.ArrayList;

public class CommitLogTask extends BaseTask {
	private static final String TAG = "Ttgg";

	private CommiteLogListener commitListener;

	public CommitLogTask(Context context, Bundle args, CommiteLogListener commitAdCount) {
		super(args);
		this.context = context;
		this.commitListener = commitAdCount;
	}

	@Override
	protected Result doInBackground() {
		TtggLog.logDebug(TAG, "[MyTaskCommitLog] doInBackground(),enter");
		Result result;

		boolean hasNetwork = new NetworkDialogHelper(context).isNetworkAvailable();
		if (!hasNetwork) {
			result = new Result();
			result.code = -2;
			return result;
		}

		// Works on a copy of the collector's records, so records added during the upload are not
		// sent now and stay in the store.
		final ArrayList<FormLogRecord> formLogs = new ArrayList<FormLogRecord>(FormLogsCollector.getInstance().getLogs());
		if (formLogs.size() > 0) {
			BannerLogRequest request = new BannerLogRequest(context, formLogs);
			result = request.execute();

			if (result != null && result.code == 0) {
				if (result.data != null) {
					// The server's accepted count comes back as an Integer in data; a count of 0
					// still reaches onSuccess but removes nothing.
					int amount = (Integer) result.data;
					if (amount > 0) {
						TtggLog.logDebug(TAG, "[MyTaskCommitLog] run(),commitAmount success : " + amount);
						FormLogsCollector.getInstance().removeOldest(amount);
					}

					if (commitListener != null) {
						commitListener.onSuccess();
					}
				} else {
					if (commitListener != null) {
						commitListener.onFailed(result.desc);
					}
				}

			} else {
				TtggLog.logError(TAG, "[MyTaskCommitLog] doInBackground(),failed");
				if (commitListener != null) {
					commitListener.onFailed(result.desc);
				}
			}

		} else {
			result = new Result();
		}

		return result;
	}

}
