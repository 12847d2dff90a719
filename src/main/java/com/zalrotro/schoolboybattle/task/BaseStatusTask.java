/*
 * Reports a task's lifecycle on the default EventBus under its tag. A sticky RUN status is posted
 * when onRun starts, and a sticky FINISH status on success or failure. A failure also gets a
 * non-sticky failure event. onRun is final, so RUN always precedes the subclass's work.
 */
package com.zalrotro.schoolboybattle.task;

import com.zalrotro.schoolboybattle.task.events.FailTaskEvent;
import com.zalrotro.schoolboybattle.task.events.StatusTaskChangedEvent;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseStatusTask<T> implements Task<T> {

	/**
	 * Null until setTag is called. Each event carries the tag current when it is posted.
	 */
	private String tag;
	protected EventBus eventBus = EventBus.getDefault();

	@Override
	public final T onRun() throws Exception {
		eventBus.postSticky(new StatusTaskChangedEvent(getTag(),
				StatusTaskChangedEvent.TaskStatus.RUN));
		return onStatusRun();
	}

	protected abstract T onStatusRun() throws Exception;

	@Override
	public void onSuccess(T t) {
		eventBus.postSticky(new StatusTaskChangedEvent(getTag(),
				StatusTaskChangedEvent.TaskStatus.FINISH));
	}

	@Override
	public void onFail(Exception e) {
		eventBus.postSticky(new StatusTaskChangedEvent(getTag(),
				StatusTaskChangedEvent.TaskStatus.FINISH));
		postFailEvent(e);
	}

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public void setTag(String tag) {
		this.tag = tag;
	}

	protected void postFailEvent(Exception e) {
		eventBus.post(getFailEvent(e));
	}

	/**
	 * Overriding this changes which failure object postFailEvent puts on the bus.
	 */
	protected Object getFailEvent(Exception e) {
		return new FailTaskEvent(e, tag);
	}

}
