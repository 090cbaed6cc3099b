// Stand-in for the host's API: a log catalog given as a list of entries.
package com.cisco.log;

import java.util.Locale;

public abstract class ListLogCatalog implements LogLevels {
    private final String facility;
    private final String subFacility;

    public ListLogCatalog(String facility, String subFacility, Locale locale) {
        this.facility = facility;
        this.subFacility = subFacility;
    }

    protected abstract LogDefinition[] getContents();

    public String getFacility() {
        return facility;
    }

    public String getSubFacility() {
        return subFacility;
    }

    /** The entry of that mnemonic, or null. */
    public LogDefinition getDefinition(String mnemonic) {
        for (LogDefinition d : getContents()) {
            if (d.getMnemonic().equals(mnemonic)) {
                return d;
            }
        }
        return null;
    }
}
