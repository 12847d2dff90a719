package com.zalrotro.schoolboybattle.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * The error of a response whose resultCode is not "OK".
 */
public class SBError {

    @SerializedName("code")
    private int errorCode;
    private String message;

    public SBError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
