/*
 * Generic response envelope that pairs a payload of any type with a result code and an SBError;
 * isOK tests the code against the fixed string "OK".
 */
package com.zalrotro.schoolboybattle.api.model;

public class SBBaseModel<T> {

    public static final String OK_CODE = "OK";
    private final T payload;
    private final String resultCode;
    private final SBError error;

    public SBBaseModel(T payload, String resultCode, SBError error) {
        this.payload = payload;
        this.resultCode = resultCode;
        this.error = error;
    }

    public T getPayload() {
        return payload;
    }

    public String getResultCode() {
        return resultCode;
    }

    public SBError getError() {
        return error;
    }

    public boolean isOK() {
        // Calls equals on the constant, so a null result code gives false instead of throwing.
        return OK_CODE.equals(resultCode);
    }
}
