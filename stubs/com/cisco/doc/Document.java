// Stand-in for the host's API: content that can be read, held as bytes.
package com.cisco.doc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

public class Document implements Serializable {
    private final byte[] content;

    public Document(byte[] content) {
        this.content = content;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(content);
    }
}
