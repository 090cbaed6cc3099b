// Stand-in for the host's API: the tracing service handed to a step.
package com.cisco.wfapi;

public class WFTracingLog {
    private final String name;

    public WFTracingLog(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
