/*
 * Runs the SDK initialization request when a network is available, and records the app as
 * activated once the server answers with code 0. BaseTask queues this task ahead of a task that
 * got code 20004, so that task can be retried after initialization.
 */
package com.ng.ad.request;

import android.content.Context;
import android.os.Bundle;

import com.ng.ad.utils.AppDataStore;
import com.ng.ad.utils.NetworkDialogHelper;

public class InitTask extends BaseTask {

    public InitTask(Context context, Bundle args) {
        super(args);
        this.context = context;
    }

    @Override
    protected Result doInBackground() {
        Result result;
        // With no network the task fails at once with code -2, and no request is made.
        boolean hasNetwork = new NetworkDialogHelper(context).isNetworkAvailable();

        if (!hasNetwork) {
            result = new Result();
            result.code = -2;

            return result;
        }
        // SdkInitTask runs synchronously on the thread already doing this task's background work.
        SdkInitTask task = new SdkInitTask(context);
        result = task.execute();

        if (result.code == 0) {
            AppDataStore.setActived(context, true);
        }

        return result;
    }

}
