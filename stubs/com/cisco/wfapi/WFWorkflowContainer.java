// Stand-in for the host's API: what holds a script.
package com.cisco.wfapi;

public interface WFWorkflowContainer {
    WFTracingLog addTracingService(String stepName);
}
