// Stand-in for the host's API: a text-to-speech prompt reading a document's text.
package com.cisco.prompt;

import com.cisco.doc.Document;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class TTSDocumentPrompt extends TTSPrompt {
    private final Document document;

    public TTSDocumentPrompt(Document document, Locale locale) {
        super(locale);
        this.document = document;
    }

    /** The document's text, read as UTF-8 when played. */
    protected String getText() throws PromptException {
        try (InputStream in = document.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new PromptException("cannot read the document", e);
        }
    }
}
