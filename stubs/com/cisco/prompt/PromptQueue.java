// Stand-in for the host's API: records, in order, what a caller would hear and the prompt errors.
package com.cisco.prompt;

import java.util.ArrayList;
import java.util.List;

public class PromptQueue {
    private final List<String> played = new ArrayList<>();
    private final List<PromptException> errors = new ArrayList<>();

    /** Appends what the caller hears next. */
    public void add(String heard) {
        played.add(heard);
    }

    public List<String> getPlayed() {
        return played;
    }

    public void handlePromptError(PromptException e) {
        errors.add(e);
    }

    public List<PromptException> getErrors() {
        return errors;
    }
}
