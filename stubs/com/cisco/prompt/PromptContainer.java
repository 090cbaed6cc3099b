// Stand-in for the host's API: a prompt made of child prompts, optionally played in its own language.
package com.cisco.prompt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class PromptContainer implements Playable, Resettable {
    protected final List<Playable> children = new ArrayList<>();
    private Locale locale;

    public void add(Playable prompt) {
        children.add(prompt);
    }

    /** The language the children play in, instead of the caller's. */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /** The context the children play in: the container's language when set, else the caller's. */
    protected PromptContext childContext(PromptContext context) {
        return locale == null ? context : new PromptContext(locale);
    }

    public void reset(PromptContext context) {
        for (Playable child : children) {
            if (child instanceof Resettable) {
                ((Resettable) child).reset(childContext(context));
            }
        }
    }
}
