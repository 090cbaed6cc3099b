// Stand-in for the host's API: the caller a prompt is played to (the caller's language).
package com.cisco.prompt;

import java.util.Locale;

public class PromptContext {
    private final Locale locale;

    public PromptContext(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }
}
