// Stand-in for the host's API: a step failed while running.
package com.cisco.wfapi;

public class WFExecutionException extends Exception {
    public WFExecutionException(String message) {
        super(message);
    }

    public WFExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
