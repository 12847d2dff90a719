/*
 * Checked exception that carries an SBError next to the usual message and cause, so a caller that
 * catches it can read the error through getSbError; toString prints only the SBError's code and
 * message.
 */
package com.zalrotro.schoolboybattle.api.exceptions;

import com.zalrotro.schoolboybattle.api.model.SBError;

public class ApiException extends Exception {
    /**
     * Every constructor sets this, and toString calls methods on it, so it must be non-null for
     * toString to work.
     */
    private final SBError sbError;

    public ApiException(SBError sbError) {
        this.sbError = sbError;
    }

    public ApiException(String detailMessage, SBError sbError) {
        super(detailMessage);
        this.sbError = sbError;
    }

    public ApiException(String detailMessage, Throwable throwable, SBError sbError) {
        super(detailMessage, throwable);
        this.sbError = sbError;
    }

    public ApiException(Throwable throwable, SBError sbError) {
        super(throwable);
        this.sbError = sbError;
    }

    public SBError getSbError() {
        return sbError;
    }

    @Override
    public String toString() {
        return String.format("code:%d; message:%s", sbError.getErrorCode(), sbError.getMessage());
    }
}
