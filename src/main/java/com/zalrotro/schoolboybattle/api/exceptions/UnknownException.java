/*
 * Checked exception that does nothing but wrap another Exception as its cause.
 */
package com.zalrotro.schoolboybattle.api.exceptions;

public class UnknownException extends Exception {

    public UnknownException(Exception e) {
        super(e);
    }
}
