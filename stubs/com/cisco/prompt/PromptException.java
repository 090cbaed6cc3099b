// Stand-in for the host's API: an error raised while playing a prompt.
package com.cisco.prompt;

public class PromptException extends Exception {
    public PromptException(String message, Throwable cause) {
        super(message, cause);
    }
}
