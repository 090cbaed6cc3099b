// Stand-in for the host's API: one entry of a log catalog.
package com.cisco.log;

public class LogDefinition {
    private final String mnemonic;
    private final int level;
    private final String text;
    private final String action;
    private final String explanation;
    private final LogParameter[] params;

    public LogDefinition(String mnemonic, int level, String text, String action, String explanation,
            LogParameter[] params) {
        this.mnemonic = mnemonic;
        this.level = level;
        this.text = text;
        this.action = action;
        this.explanation = explanation;
        this.params = params;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    public LogParameter[] getParameters() {
        return params;
    }
}
