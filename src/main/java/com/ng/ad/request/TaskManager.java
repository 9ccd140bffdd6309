/*
 * Runs queued BaseTasks one at a time as a process-wide singleton. runNext starts the head of the
 * queue only when no task is current, and pollNext sets the manager as that task's listener, so
 * the task's result comes back to onResult. A success starts the next task, a null result or other
 * failure drops everything still queued, and code 20004 leaves the queue alone so BaseTask can
 * requeue the task behind an init step.
 */
package com.ng.ad.request;

import java.util.ArrayList;

public class TaskManager implements ResultListener {
    private static TaskManager m_self = null;
    private BaseTask m_curTask;
    private ArrayList<BaseTask> m_pendingTasks;

    private TaskManager() {
        this.m_pendingTasks = new ArrayList<BaseTask>();
        this.m_curTask = null;
    }

    /**
     * Lazily created under the class lock, so every caller shares one queue.
     */
    public static final synchronized TaskManager getInstance() {
        if (null == m_self) {
            m_self = new TaskManager();
        }

        return m_self;
    }

    private BaseTask pollNext() {
        BaseTask task = null;

        if (this.m_pendingTasks.size() > 0) {
            task = this.m_pendingTasks.remove(0);
            task.setListener(this);
        }

        return task;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onResult(Result result) {
        // Clearing the current task comes first, so any runNext call after this can start a new
        // task.
        this.m_curTask = null;

        if (null == result) {
            this.m_pendingTasks.clear();
        } else if (result.code == 0) {
            this.runNext();
        } else if (result.code != 20004) {
            this.m_pendingTasks.clear();
        }
    }

    public void pushFront(BaseTask task) {
        this.m_pendingTasks.add(0, task);
    }

    public void enqueue(BaseTask task) {
        this.m_pendingTasks.add(task);
    }

    /**
     * Idle means nothing is running and nothing is waiting; BaseTask only adds an InitTask in that
     * case.
     */
    public boolean isIdle() {
        if (this.m_pendingTasks.size() <= 0 && null == this.m_curTask) {
            return true;
        }
        return false;
    }

    public void runNext() {
        if (null == this.m_curTask) {
            this.m_curTask = pollNext();
            if (null != this.m_curTask) {
                this.m_curTask.execute(false);
            }
        }
    }
}
