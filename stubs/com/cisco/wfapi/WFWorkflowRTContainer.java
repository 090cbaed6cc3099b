// Stand-in for the host's API: the engine's runtime container of a script, which hands out tracing services.
package com.cisco.wfapi;

public class WFWorkflowRTContainer implements WFWorkflowContainer {
    public WFTracingLog addTracingService(String stepName) {
        return new WFTracingLog(stepName);
    }
}
