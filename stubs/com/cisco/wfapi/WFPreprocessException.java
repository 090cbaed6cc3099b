// Stand-in for the host's API: a step could not be prepared to run.
package com.cisco.wfapi;

public class WFPreprocessException extends Exception {
    public WFPreprocessException(String message) {
        super(message);
    }

    public WFPreprocessException(String message, Throwable cause) {
        super(message, cause);
    }
}
