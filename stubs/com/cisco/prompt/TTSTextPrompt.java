// Stand-in for the host's API: a text-to-speech prompt of a given text.
package com.cisco.prompt;

import java.util.Locale;

public class TTSTextPrompt extends TTSPrompt {
    private final String text;

    public TTSTextPrompt(String text, Locale locale) {
        super(locale);
        this.text = text;
    }

    protected String getText() {
        return text;
    }
}
