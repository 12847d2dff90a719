package com.zalrotro.schoolboybattle.api.exceptions;

/**
 * The server could not be reached, or answered with an HTTP error.
 */
public class NetworkException extends Exception {

    public NetworkException() {
    }

    public NetworkException(Exception e) {
        super(e);
    }
}
