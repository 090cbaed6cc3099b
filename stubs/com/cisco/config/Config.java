// Stand-in for the host's API: reads the host's named settings files.
package com.cisco.config;

import com.cisco.util.Properties;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Config {
    /** Loads the settings file of that name from the classpath root. */
    public static Properties getProperties(String name) throws IOException {
        try (InputStream in = Config.class.getResourceAsStream("/" + name)) {
            if (in == null) {
                throw new FileNotFoundException("no settings file " + name);
            }
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        }
    }
}
