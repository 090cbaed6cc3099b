// Stand-in for the host's API: plays the one of its prompts that matches the caller's language.
package com.cisco.prompt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalePrompt implements Playable, Resettable {
    private final List<Playable> prompts = new ArrayList<>();
    private final List<Locale> locales = new ArrayList<>();

    /** The empty locale {@code new Locale("", "")} marks the prompt played for any other language. */
    public void add(Playable prompt, Locale locale) {
        prompts.add(prompt);
        locales.add(locale);
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        Locale wanted = context.getLocale();
        int found = locales.indexOf(wanted);
        for (int i = 0; found < 0 && i < locales.size(); i++) {
            if (locales.get(i).getLanguage().equals(wanted.getLanguage())) {
                found = i;
            }
        }
        if (found < 0) {
            found = locales.indexOf(new Locale("", ""));
        }
        if (found < 0) {
            queue.handlePromptError(new PromptException("no prompt for language " + wanted, null));
            return;
        }
        prompts.get(found).appendTo(queue, context);
    }

    public void reset(PromptContext context) {
        for (Playable prompt : prompts) {
            if (prompt instanceof Resettable) {
                ((Resettable) prompt).reset(context);
            }
        }
    }
}
