// Stand-in for the host's API: collects the errors that validating a script finds.
package com.cisco.wfapi.step;

import java.util.ArrayList;
import java.util.List;

public class CompilationReport {
    private final List<String> errors = new ArrayList<>();

    public void addCompileError(String message, Throwable cause, int level) {
        errors.add(message + " (" + cause.getMessage() + ")");
    }

    public void addCompileError(String message, int level) {
        errors.add(message);
    }

    public List<String> getErrors() {
        return errors;
    }
}
