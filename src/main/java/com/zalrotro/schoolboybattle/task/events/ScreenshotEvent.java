/*
 * Empty marker event; its type alone is the message posted.
 */
package com.zalrotro.schoolboybattle.task.events;

public class ScreenshotEvent {
}
