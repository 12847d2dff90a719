/*
 * Unit of work that TaskManager tags and runs with onRun on a pool thread, then finishes with
 * exactly one call to onSuccess or onFail.
 */
package com.zalrotro.schoolboybattle.task;

public interface Task<T> {

    void setTag(String tag);

    String getTag();

    T onRun() throws Exception;

    void onSuccess(T result);

    void onFail(Exception e);
}
