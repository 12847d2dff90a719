package com.zalrotro.schoolboybattle.api.model;

/**
 * Результат проверки возможности оценить игру
 * delay - задержка перед следующей оценкой.
 * status - статус проверки.
 */
public class SBRateCheck {
    /**
     * This class is not Parcelable. Gson fills it by field name from the keys "delay" and
     * "status".
     */
    private final int delay;
    private final boolean status;

    public SBRateCheck(int delay, boolean status) {
        this.delay = delay;
        this.status = status;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isStatus() {
        return status;
    }
}
