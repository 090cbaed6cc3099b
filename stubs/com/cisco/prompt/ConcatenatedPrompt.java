// Stand-in for the host's API: plays all its prompts in order.
package com.cisco.prompt;

public class ConcatenatedPrompt extends PromptContainer {
    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        for (Playable child : children) {
            child.appendTo(queue, childContext(context));
        }
    }
}
