/*
 * Callback with two results. A subclass can override isCancelled to return true.
 */
package com.ng.custom.util;

/**
 * Hands back the two results of a job. Producers check {@link #isCancelled()} before calling back;
 * no caller cancels a callback, so it answers false.
 */
public abstract class ResultCallback<A, B> {

	public abstract void onResult(A a, B b);

	public boolean isCancelled() {
		return false;
	}
}
