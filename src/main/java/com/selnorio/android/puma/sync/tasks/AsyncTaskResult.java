package com.selnorio.android.puma.sync.tasks;

/**
 * What a sync task hands back: either its result or the error that stopped it.
 */
public class AsyncTaskResult<T> {
	private T result;
	private Exception error;

	public AsyncTaskResult(T result) {
		this.result = result;
	}

	public AsyncTaskResult(Exception error) {
		this.error = error;
	}

	public T getResult() {
		return result;
	}

	/**
	 * Null when the task produced a result.
	 */
	public Exception getError() {
		return error;
	}
}
