/*
 * Supplies the log catalog for the prompt steps, built on ListLogCatalog with the US locale. The
 * constructor binds the catalog to the given facility. getContents then builds one LogDefinition
 * per mnemonic from Mnemonics. Each definition gives a level, a short title, a suggested action, a
 * description and the parameters it carries. The shared STEP_CONTEXT parameter is declared here,
 * while TASK_ID and EXCEPTION_REASON come from LogParameter. Each step that logs by mnemonic, such
 * as UploadPromptStep for the upload mnemonic, resolves its message through these definitions.
 */
package com.cisco.prompt.steps;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

/**
 * This class provides the log mnemonic descriptions for the STEPS_PROMPT facility.  
 * 
 * @class
 * @httpapi
 */
public class LogCatalog
    extends ListLogCatalog
    implements Constants, Mnemonics
{
    /**
     * Constructor. 
     * @param facility Log facility in which the entries should be created
     */
    public LogCatalog(String facility)
    {
        // Every definition in getContents is registered under TRACE_SUB_FACILITY_NAME, the same
        // name the steps pass to Log.getLog.
        super(facility, TRACE_SUB_FACILITY_NAME, Locale.US);
    }

    /**
     * Definition of the step context parameter. The context of the step is the
     * general description of the step (prompt step)
     */
    public static final LogParameter STEP_CONTEXT = new LogParameter("step",
            "Step",
            "String",
            "A Description of the Step to get its Context");

    /**
     * Parameter keyed "Prompt" and typed as a String, for text that describes what went wrong with
     * a prompt. Like STEP_CONTEXT, it is a static shared instance, so any definition can list it
     * without building a new one.
     */
    public static final LogParameter PROMPT_PROBLEM =
        new LogParameter(
            "Prompt",
            "Prompt",
            "String",
            "A description about the particular problem with the prompt.");

    /**
     * Returns the contents of the catalog.
     * @return Log mnemonics contained in this catalog
     */
    protected LogDefinition[] getContents()
    {
        // Nine definitions, one per mnemonic constant. Only EXPECT_PLAYABLE is logged at ERROR,
        // and it lists the exception reason, the step and the task ID. Each of the other eight is
        // logged at DEBUG and lists the task ID followed by the step. The upload entry names its
        // mnemonic as Mnemonics.EXECUTE_UPLOAD_PROMPT_STEP, which is the same constant the
        // unqualified names resolve to through the implemented interface. A new mnemonic added to
        // Mnemonics needs its own entry here to have a definition.
        LogDefinition[] defs =
            new LogDefinition[] {
                new LogDefinition(
                    EXPECT_PLAYABLE,
                    ERROR,
                    "Expect Playable variable",
                    "No actions needed",
                    "Exception from preprocessing expressions on this step's customizer",
                    new LogParameter[] {
                        LogParameter.EXCEPTION_REASON,
                        STEP_CONTEXT,
                        LogParameter.TASK_ID }),

                new LogDefinition(
                    PROMPT_STEP_RUNNING,
                    DEBUG,
                    "Executing",
                    "No actions needed",
                    "The script is Executing this specific prompt Step",
                    new LogParameter[] {
                        LogParameter.TASK_ID,
                        STEP_CONTEXT }),
                        
                new LogDefinition(
                    PROMPT_STEP_STOPPING,
                    DEBUG,
                    "Completing",
                    "No actions needed",
                    "The script is completing the execution of this specific prompt Step",
                    new LogParameter[] {
                        LogParameter.TASK_ID,
                        STEP_CONTEXT }),
                        
                new LogDefinition(
                    EXECUTE_GENERATED_STEP,
                    DEBUG,
                    "Executing",
                    "No actions needed",
                    "execute generated prompt step",
                    new LogParameter[] {
                        LogParameter.TASK_ID,
                        STEP_CONTEXT }),   
                
                new LogDefinition(
                    EXECUTE_CONDITIONAL_STEP,
                    DEBUG,
                    "Executing",
                    "No actions needed",
                    "execute conditional prompt step",
                    new LogParameter[] {
                        LogParameter.TASK_ID,
                        STEP_CONTEXT }),   
                
                new LogDefinition(
                    EXECUTE_TTS_STEP,
                    DEBUG,
                    "Executing",
                    "No actions needed",
                    "execute TTS prompt step",
                    new LogParameter[] {
                        LogParameter.TASK_ID,
                        STEP_CONTEXT }),
                        
                new LogDefinition(
                    EXECUTE_LANGUAGE_STEP,
                    DEBUG,
                    "Executing",
                    "No actions needed",
                    "execute language prompt step",
                    new LogParameter[] {
                        LogParameter.TASK_ID,
                        STEP_CONTEXT }),

                new LogDefinition(
                    EXECUTE_CONTAINER_STEP,
                    DEBUG,
                    "Executing",
                    "No actions needed",
                    "execute container prompt step",
                    new LogParameter[] {
                        LogParameter.TASK_ID,
                        STEP_CONTEXT }),
                        
                new LogDefinition(
                    Mnemonics.EXECUTE_UPLOAD_PROMPT_STEP,
                    DEBUG,
                    "Executing",
                    "No actions needed",
                    "execute upload prompt step",
                    new LogParameter[] {
                        LogParameter.TASK_ID,
                        STEP_CONTEXT })
                        
                        
            };
            
        

        // The array is created anew inside this method, so each call returns a separate array
        // holding new LogDefinition objects.
        return defs;
    }
}
