/*
 * Base for request tasks that can run inline or on an AsyncRunner, and then report one Result to
 * an optional ResultListener. When TaskManager schedules a task, it sets itself as that listener,
 * and it is told of each result before this class does its own retry handling for code 20004.
 * Subclasses set context themselves and supply doInBackground.
 */
package com.ng.ad.request;

import android.content.Context;
import android.os.Bundle;

public abstract class BaseTask {
    protected volatile boolean cancelled;
    protected Bundle args;
    protected Context context;
    protected ResultListener listener;
    protected Result result;

    public BaseTask(Bundle args) {
        this.args = args;
        this.cancelled = false;
    }

    /**
     * Runs onPreRun, work and onResult all on the calling thread, and reports success only for a
     * non-null result with code 0.
     */
    private boolean runSync() {
        this.onPreRun();
        Result result = this.doInBackground();
        this.onResult(result);
        if (result != null && result.code == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as the AsyncRunner is started, so the caller learns nothing about the
     * outcome here; it arrives later through onResult.
     */
    private boolean runAsync() {
        AsyncRunner task = new AsyncRunner(this);
        task.execute((Void[]) null);
        return true;
    }

    public final ResultListener getListener() {
        return this.listener;
    }

    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * The result is stored and the listener notified before the retry step, which matters when the
     * listener is TaskManager: its onResult clears the current task first, so the runNext call
     * below can start something. Example: with an empty queue, a 20004 result makes the queue
     * [InitTask, this], and InitTask runs first; with B already pending, the queue becomes [B,
     * this] and no InitTask is added.
     */
    protected void onResult(Result result) {
        this.result = result;
        ResultListener listener = this.getListener();
        if (listener != null) {
            listener.onResult(result);
        }
        // Code 20004: queue an init task (when idle) ahead of this task, then retry.
        if (result != null && result.code == 20004) {
            if (TaskManager.getInstance().isIdle()) {
                TaskManager.getInstance().pushFront(new InitTask(this.context, null));
            }
            TaskManager.getInstance().enqueue(this);
            TaskManager.getInstance().runNext();
        }
    }

    public boolean execute(boolean sync) {
        if (sync) {
            return this.runSync();
        }
        return this.runAsync();
    }

    protected abstract Result doInBackground();

    /**
     * Called before the work begins on either path, so listeners get onFinish at the start of a
     * run, not at its end.
     */
    protected void onPreRun() {
        ResultListener listener = this.getListener();
        if (listener != null) {
            listener.onFinish();
        }
    }
}
