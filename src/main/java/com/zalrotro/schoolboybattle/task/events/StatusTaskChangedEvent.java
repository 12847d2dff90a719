/*
 * Reports that the task with a given tag has started or finished; subscribers compare the tag
 * string and read the status.
 */
package com.zalrotro.schoolboybattle.task.events;

public class StatusTaskChangedEvent {
    /**
     * RUN means the task is in progress and FINISH means it has ended.
     */
    public enum TaskStatus {
        RUN, FINISH,
    }

    private final String taskTag;
    private final TaskStatus taskStatus;

    public StatusTaskChangedEvent(String taskTag, TaskStatus taskStatus) {
        this.taskTag = taskTag;
        this.taskStatus = taskStatus;
    }

    public String getTaskTag() {
        return taskTag;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }
}
