/*
 * Adapts a BaseTask to Android's AsyncTask: onPreExecute calls the owner's onPreRun on the main
 * thread, doInBackground runs the owner's doInBackground on a worker thread, and onPostExecute
 * hands the result back to the owner's onResult on the main thread.
 */
package com.ng.ad.request;

import android.os.AsyncTask;

class AsyncRunner extends AsyncTask<Void, Void, Result> {
    final BaseTask owner;

    AsyncRunner(BaseTask task) {
        this.owner = task;
    }

    /**
     * Extra step between AsyncTask.doInBackground and the owner, so the owner's work is the only
     * thing done off the main thread.
     */
    protected Result runInBackground(Void ... params) {
        return this.owner.doInBackground();
    }

    protected void onPostResult(Result result) {
        super.onPostExecute(result);
        this.owner.onResult(result);
    }

    @Override
    protected Result doInBackground(Void ... params) {
        return this.runInBackground(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        this.onPostResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.owner.onPreRun();
    }
}
