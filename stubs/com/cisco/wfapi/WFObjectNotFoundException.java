// Stand-in for the host's API: a named object, such as a variable, is not in the script.
package com.cisco.wfapi;

public class WFObjectNotFoundException extends WFPreprocessException {
    public WFObjectNotFoundException() {
        super("object not found");
    }
}
