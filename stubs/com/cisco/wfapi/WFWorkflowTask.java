// Stand-in for the host's API: one running call, with its id and its variables.
package com.cisco.wfapi;

public class WFWorkflowTask {
    private final long id;
    private final WFContext context;

    public WFWorkflowTask(long id, WFContext context) {
        this.id = id;
        this.context = context;
    }

    public long getID() {
        return id;
    }

    public WFContext getContext() {
        return context;
    }
}
