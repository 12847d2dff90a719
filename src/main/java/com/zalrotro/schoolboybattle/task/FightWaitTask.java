/*
 * Counts down a short wait on a worker thread, posting each remaining second as a non-sticky
 * FightWaitChange. It posts a sticky FightWaitSuccess at the end unless cancel() was called.
 */
package com.zalrotro.schoolboybattle.task;

public class FightWaitTask extends BaseStatusTask {
    public static final int SECONDS = 5;

    public static class FightWaitChange {
        private final int time;

        public FightWaitChange(int time) {
            this.time = time;
        }

        public int getTime() {
            return time;
        }
    }

    public static class FightWaitSuccess {
    }

    /**
     * Volatile because it is written by cancel() and read by the countdown loop and onSuccess,
     * which may run on different threads.
     */
    private volatile boolean isCanceled;

    @Override
    protected Object onStatusRun() throws Exception {
        // With SECONDS = 5, this posts 4, 3, 2 and 1, sleeping one second after each, for about
        // four seconds in total. Cancellation is only noticed at the next loop check, so a sleep
        // already in progress still finishes.
        for (int i = SECONDS - 1; i >= 1 && !isCanceled; i--) {
            eventBus.post(new FightWaitChange(i));
            Thread.sleep(1000);
        }
        // A non-null placeholder result whose value is not used.
        return "";
    }

    @Override
    public void onSuccess(Object res) {
        super.onSuccess(res);
        // A cancelled wait still completes, but it posts no success event.
        if (!isCanceled) {
            eventBus.postSticky(new FightWaitSuccess());
        }
    }

    public void cancel() {
        isCanceled = true;
    }
}
