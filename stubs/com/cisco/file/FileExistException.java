// Stand-in for the host's API: the file to write already exists.
package com.cisco.file;

import java.io.IOException;

public class FileExistException extends IOException {
    public FileExistException(String message) {
        super(message);
    }
}
