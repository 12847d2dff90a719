/*
 * Event carrying one item string, held unchanged for any subscriber.
 */
package com.zalrotro.schoolboybattle.task.events;

public class ShowItemEvent {
    private final String item;

    public ShowItemEvent(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }
}
