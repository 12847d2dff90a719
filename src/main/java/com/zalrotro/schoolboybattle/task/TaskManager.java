/*
 * Runs tasks on a fixed pool of four threads and tracks the tags of tasks that have not yet
 * finished onRun. startTask records the tag and submits a RunningTask. That RunningTask calls
 * onRun, removes the tag, then calls onSuccess or onFail on the same pool thread.
 */
package com.zalrotro.schoolboybattle.task;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {
    private static final int NUM_THREADS = 4;

    /**
     * Shared instance. The constructor is also public, and each instance gets its own pool and tag
     * set.
     */
    public static final TaskManager instance = new TaskManager();

    private final ExecutorService executor;
    private final Set<String> mRunningTasks;

    public TaskManager() {
        executor = Executors.newFixedThreadPool(NUM_THREADS);
        // A concurrent set is used because tags are added on the caller's thread and removed on
        // pool threads. It rejects null, so a tag must be non-null.
        mRunningTasks = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    }

    public <T> void startTask(Task<T> task, String tag) {
        task.setTag(tag);
        // Tags form a set, so two running tasks with the same tag share one entry. The first to
        // finish makes isRunning return false while the other is still running.
        mRunningTasks.add(task.getTag());
        executor.submit(new RunningTask(task));
    }


    public boolean isRunning(String tag) {
        return mRunningTasks.contains(tag);
    }

    public boolean containsRunningTask() {
        return !mRunningTasks.isEmpty();
    }

    private class RunningTask<T> implements Runnable {
        private final Task<T> mTask;

        private RunningTask(Task<T> task) {
            mTask = task;
        }

        @Override
        public void run() {
            T res = null;
            Exception fail = null;
            try {
                res = mTask.onRun();
            } catch (Exception e) {
                fail = e;
            }
            // The tag is removed before the callback, so isRunning(tag) is already false inside
            // onSuccess or onFail, and a callback can start the same tag again.
            mRunningTasks.remove(mTask.getTag());
            if (fail == null) {
                mTask.onSuccess(res);
            } else {
                mTask.onFail(fail);
            }
        }
    }
}
