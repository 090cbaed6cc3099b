package com.cisco.prompt.steps;

import com.cisco.log.LogMnemonics;

/**
 * The constant values are the keys looked up in LogCatalog; some differ from their field names, so
 * a log reader searches by value, not by the Java name.
 */
public interface Mnemonics extends LogMnemonics
{
    /** This message is logged when preprocessing the expressions of a
     * particular step fails */
    String EXPECT_PLAYABLE = "EXPECT_PLAYABLE_VARIABLE";
    /**
        * This message is logged when execute is running.
    
        */
    String PROMPT_STEP_RUNNING = "PROMPT_STEP_RUNNING";
    /**
     * No definition in LogCatalog uses this mnemonic.
     */
    String PROMPT_STEP_EXCEPTION = "PROMPT_STEP_EXCEPTION";
    /**
     * This message is logged when the script completes the execution of a prompt step
     */
    String PROMPT_STEP_STOPPING = "PROMPT_STEP_STOPPING";
    
    /** When the script is executing the generated prompt step */
    String EXECUTE_GENERATED_STEP = "EXCEUTING_CREATE_GENERATED_PROMPT_STEP";
    
    /** When the script is executing the conditional prompt step */
    String EXECUTE_CONDITIONAL_STEP = "EXECUTING_CREATE_CONDITIONALPROMPT_STEP";
    
    /** When the script is executing the TTS prompt step */
    String EXECUTE_TTS_STEP = "EXECUTING_CREATE_TTS_PROMPT_STEP";
    
    /** When the script is executing the language prompt step */
    String EXECUTE_LANGUAGE_STEP = "EXECUTING_CREATE_LANGUAGE_PROMPT_STEP";
    
    /** When the script is executing the container prompt step */
    String EXECUTE_CONTAINER_STEP = "EXECUTING_CREATE_CONTAINER_PROMPT_STEP";
    
    /** When the script is executing the upload prompt step */
    String EXECUTE_UPLOAD_PROMPT_STEP = "EXECUTING_UPLOAD_PROMPT_STEP";
}
