/*
 * Decides whether the collected form logs should be sent now. It either starts CommitLogTask or
 * reports success to the listener at once.
 */
package com.ng.ad.form;

import com.ng.ad.request.CommitLogTask;
import com.ng.ad.sdk.privates.impl.CommiteLogListener;
import com.ng.ad.utils.TtggConfig;

import java.util.ArrayList;

/**
 * Commits the logs once they make a batch (FormConfig.getBatchSize) or one of them ended maxLogAge
 * minutes ago or more; otherwise commits nothing and the listener gets onSuccess.
 */
public final class LogCommitStrategy implements Runnable
{
    private final int maxLogAge;
    private final CommiteLogListener listener;

    public LogCommitStrategy(int maxLogAge, CommiteLogListener listener)
    {
        this.maxLogAge = maxLogAge;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        ArrayList<FormLogRecord> logs = FormLogsCollector.getInstance().getLogs();
        boolean old = false;
        // The loop visits every log without stopping early; a log with no endTime never counts as
        // old.
        for (FormLogRecord log : logs)
        {
            // Multiplying by 60000L keeps the math in long: a maxLogAge of 30 gives 1,800,000 ms.
            old |= log.endTime != null && System.currentTimeMillis() - log.endTime.getTime() >= maxLogAge * 60000L;
        }
        if (logs.size() >= FormConfig.getBatchSize() || old)
        {
            // The listener goes to the task as is, and the task reports the outcome.
            new CommitLogTask(TtggConfig.getInstance().getAppContext(), null, listener).execute(false);
        }
        else if (listener != null)
        {
            listener.onSuccess();
        }
    }
}
