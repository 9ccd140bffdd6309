package com.ng.custom.util;

/**
 * Hands back the two results of a job. A caller that no longer wants the results cancels the
 * callback; producers check {@link #isCancelled()} before calling back.
 */
public abstract class ResultCallback<A, B> {

	private volatile boolean cancelled;

	public abstract void onResult(A a, B b);

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
