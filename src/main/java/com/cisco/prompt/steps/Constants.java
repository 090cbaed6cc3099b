package com.cisco.prompt.steps;

/**
 *
 *  Constants is a set of constants used in the prompt and grammar step code.
 *
 */
public interface Constants
 {  /**
        * MIVR_TRACE_FACILITY_NAME is the default MIVR trace facility
        */
public static final String MIVR_TRACE_FACILITY_NAME = "MIVR";

    /**
        * MEDT_TRACE_FACILITY_NAME is the default MEDT trace facility
        */
public static final String MEDT_TRACE_FACILITY_NAME = "MEDT";

    /**
     * TRACE_SUB_FACILITY_NAME is the default trace sub
     * facility name of the prompt step classes
     */
public static final String TRACE_SUB_FACILITY_NAME = "STEPS_PROMPT";
  }
          // interface Constants
