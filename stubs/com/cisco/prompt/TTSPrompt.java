// Stand-in for the host's API: a prompt spoken by a text-to-speech provider.
package com.cisco.prompt;

import java.util.Locale;

public abstract class TTSPrompt implements Playable {
    private static final String[] GENDERS = { "neutral", "male", "female" };

    private final Locale locale;
    private int gender;
    private String provider;

    /** A null locale speaks in the caller's language. */
    protected TTSPrompt(Locale locale) {
        this.locale = locale;
    }

    /** 0 neutral, 1 male, 2 female. */
    public void setGender(int gender) {
        this.gender = gender;
    }

    /** Null for the default provider. */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /** The text to speak. */
    protected abstract String getText() throws PromptException;

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        Locale l = locale != null ? locale : context.getLocale();
        queue.add("tts \"" + getText() + "\" (" + l + ", " + GENDERS[gender] + ", "
            + (provider != null ? provider : "default provider") + ")");
    }
}
