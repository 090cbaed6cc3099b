// Stand-in for the host's API: plays the next of its prompts at each play, the last one once past the end.
package com.cisco.prompt;

public class EscalatingPrompt extends PromptContainer {
    private int next;

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        if (children.isEmpty()) {
            return;
        }
        Playable child = children.get(Math.min(next, children.size() - 1));
        if (next < children.size()) {
            next++;
        }
        child.appendTo(queue, childContext(context));
    }

    @Override
    public void reset(PromptContext context) {
        next = 0;
        super.reset(context);
    }
}
