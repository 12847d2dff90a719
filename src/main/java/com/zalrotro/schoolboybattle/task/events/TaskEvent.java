/*
 * Base event holding the tag string that identifies its task.
 */
package com.zalrotro.schoolboybattle.task.events;

public class TaskEvent {
    private final String tag;

    public TaskEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
