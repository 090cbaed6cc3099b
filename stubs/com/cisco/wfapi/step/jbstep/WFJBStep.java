// Stand-in for the host's API: the base of every step, placed in a script and run by the engine.
package com.cisco.wfapi.step.jbstep;

import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.Serializable;
import java.util.Arrays;

public abstract class WFJBStep implements Serializable {
    /** The script the step is placed in; a loaded script places its steps again. */
    protected transient WFWorkflow container;

    private String[] outputLabels = new String[0];

    public WFWorkflow getContainer() {
        return container;
    }

    public void setContainer(WFWorkflow container) {
        this.container = container;
    }

    public void setNumberOfOutputPoints(int n) {
        outputLabels = Arrays.copyOf(outputLabels, n);
    }

    public int getNumberOfOutputPoints() {
        return outputLabels.length;
    }

    public void setOutputLabelAt(int index, String label) {
        outputLabels[index] = label;
    }

    public String getOutputLabelAt(int index) {
        return outputLabels[index];
    }

    /** The text the editor shows for the step in a script. */
    public abstract String getDescription();

    public abstract void preprocess() throws WFPreprocessException;

    public abstract void compile(CompilationReport report);

    /** Runs the step for one call and returns the index of the gate it leaves through. */
    public abstract int execute(WFWorkflowTask task) throws WFExecutionException;
}
