/*
 * Carries the tag of a task together with the exception that made it fail.
 */
package com.zalrotro.schoolboybattle.task.events;

public class FailTaskEvent extends TaskEvent {
    private final Exception exception;

    public FailTaskEvent(Exception exception, String tag) {
        super(tag);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
