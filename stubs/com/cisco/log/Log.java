// Stand-in for the host's API: a subfacility's log, written through java.util.logging with its catalog.
package com.cisco.log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private static final Map<String, Log> LOGS = new HashMap<>();

    private final Logger logger;
    private final ListLogCatalog catalog;

    /**
     * The log of a subfacility in this process's facility (system property com.cisco.log.facility,
     * default MIVR); its catalog is the class FACILITY_SUBFACILITY of the default package, if any.
     */
    public static synchronized Log getLog(String subFacility) {
        return LOGS.computeIfAbsent(subFacility, Log::new);
    }

    private Log(String subFacility) {
        String facility = System.getProperty("com.cisco.log.facility", "MIVR");
        catalog = loadCatalog(facility + "_" + subFacility);
        logger = Logger.getLogger(facility + "." + subFacility);
        if (System.getProperty("com.cisco.log.level", "ERROR").equals("DEBUG")) {
            logger.setLevel(Level.FINE);
            ConsoleHandler handler = new ConsoleHandler();
            handler.setLevel(Level.ALL);
            logger.addHandler(handler);
            logger.setUseParentHandlers(false);
        } else {
            logger.setLevel(Level.SEVERE);
        }
    }

    private static ListLogCatalog loadCatalog(String className) {
        try {
            return (ListLogCatalog) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Level level(int level) {
        return level > LogLevels.ERROR ? Level.FINE : Level.SEVERE;
    }

    public boolean isEnabled(int level) {
        return logger.isLoggable(level(level));
    }

    public void debug(String message) {
        logger.fine(text(message, ""));
    }

    /** A detail that is a Throwable goes to the logger as the thrown, with its stack trace. */
    public void debug(String message, Object detail) {
        if (detail instanceof Throwable) {
            logger.log(Level.FINE, text(message, ""), (Throwable) detail);
        } else {
            logger.fine(text(message, ": " + detail));
        }
    }

    /** The parameters are paired, in order, with the catalog entry's parameters. */
    public void debug(String mnemonic, Object[] params) {
        LogDefinition d = definition(mnemonic);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            sb.append(i == 0 ? (d != null ? " " : ": ") : ", ");
            if (d != null && i < d.getParameters().length) {
                sb.append(d.getParameters()[i].getName()).append('=');
            }
            sb.append(params[i]);
        }
        logger.fine(text(mnemonic, sb.toString()));
    }

    /** Logs a catalog entry at its own level (debug when the mnemonic is not in the catalog). */
    public void log(String mnemonic) {
        LogDefinition d = definition(mnemonic);
        logger.log(level(d != null ? d.getLevel() : LogLevels.DEBUG), text(mnemonic, ""));
    }

    private LogDefinition definition(String mnemonic) {
        return catalog == null ? null : catalog.getDefinition(mnemonic);
    }

    /** "FACILITY SUBFACILITY mnemonic: text" for a catalog entry, else the message; then the tail. */
    private String text(String message, String tail) {
        LogDefinition d = definition(message);
        if (d == null) {
            return message + tail;
        }
        return catalog.getFacility() + " " + catalog.getSubFacility() + " " + message + ": " + d.getText() + tail;
    }
}
