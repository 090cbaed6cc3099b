// Stand-in for the host's API: a prompt file of the user prompt repository, by name.
package com.cisco.prompt;

public class UserPrompt implements Playable {
    private final String name;

    public UserPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void appendTo(PromptQueue queue, PromptContext context) {
        queue.add("prompt " + name + " (" + context.getLocale() + ")");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserPrompt && name.equals(((UserPrompt) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
