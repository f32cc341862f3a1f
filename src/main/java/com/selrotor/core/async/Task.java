/*
 * Abstract unit of work with an integer token, an optional context and a status whose changes are
 * timed. updateStatus stamps the moments a task becomes Pending and Running, and on either
 * finished status it works out the total and execution durations. Subclasses supply the work in
 * execute.
 */
package com.selrotor.core.async;

import com.selrotor.core.util.IContext;
import com.selrotor.core.util.Status;

public abstract class Task<R> extends ICallback<R> {
	private final int token;
	private Status taskStatus;
	private long startTime, runStartTime, totalTime, executionTime;
	private IContext contextSdk;

	public Task(int token) {
		this(token, null);
	}

	public IContext getContextSdk() {
		return contextSdk;
	}

	public Status getTaskStatus() {
		return taskStatus;
	}

	public int getToken() {
		return token;
	}

	public final long getTotalTime() {
		return totalTime;
	}

	/**
	 * The status is stored before the null check, so null clears it without touching any timer.
	 * Example: Pending at 1000 ms, Running at 1200 and FinishedSuccessfully at 1500 give totalTime
	 * 500 and executionTime 300.
	 */
	public final void updateStatus(Status status) {
		taskStatus = status;
		long currentTime = System.currentTimeMillis();
		if (status == null) {
			return;
		}
		switch (status) {
		case Pending:
			startTime = currentTime;
			break;
		case FinishedWithError:
		case FinishedSuccessfully:
			totalTime = currentTime - startTime;
			executionTime = currentTime - runStartTime;
			break;
		case Running:
			runStartTime = currentTime;
		default:
			break;
		}
	}

	public final long getExecutionTime() {
		return executionTime;
	}

	public abstract R execute();

	public void setContext(IContext contextSdk) {
		this.contextSdk = contextSdk;
	}

	public Task(int token, IContext context) {
		this.token = token;
		this.contextSdk = context;
		taskStatus = Status.Initialize;
		// Because startTime is set here, totalTime is measured from construction if Pending is
		// never reported.
		startTime = System.currentTimeMillis();
	}
}
