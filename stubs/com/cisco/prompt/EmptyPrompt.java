// Stand-in for the host's API: a prompt that plays nothing.
package com.cisco.prompt;

public class EmptyPrompt implements Playable {
    public static final EmptyPrompt prompt = new EmptyPrompt();

    private EmptyPrompt() {
    }

    public void appendTo(PromptQueue queue, PromptContext context) {
    }
}
