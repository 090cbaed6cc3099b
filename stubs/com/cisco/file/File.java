// Stand-in for the host's API: a file of the repository on this machine, by category, folder and name.
package com.cisco.file;

import com.cisco.doc.Document;
import com.cisco.user.User;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class File {
    /** Writes documents to one repository file. */
    public static class Controller {
        private final java.io.File path;

        Controller(java.io.File path) {
            this.path = path;
        }

        /** Writes the document's bytes, creating parent folders; an existing file needs overwrite. */
        public void upload(Document document, boolean overwrite) throws IOException {
            if (path.exists() && !overwrite) {
                throw new FileExistException("file exists: " + path);
            }
            path.getParentFile().mkdirs();
            try (InputStream in = document.getInputStream()) {
                Files.copy(in, path.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private final Class category;
    private final String folder;
    private final String name;

    /** Folder and name use {@code \} separators. */
    public File(Class category, String folder, String name) {
        this.category = category;
        this.folder = folder;
        this.name = name;
    }

    public Controller getController(User user) {
        return new Controller(getPath());
    }

    /**
     * Where the file is: the repository root (system property com.cisco.file.repository, default
     * "repository" in the working directory), the category's simple name, then folder and name.
     */
    public java.io.File getPath() {
        java.io.File path = new java.io.File(System.getProperty("com.cisco.file.repository", "repository"),
            category.getSimpleName());
        for (String part : (folder + "\\" + name).split("\\\\")) {
            if (!part.isEmpty()) {
                path = new java.io.File(path, part);
            }
        }
        return path;
    }
}
