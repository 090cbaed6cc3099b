/*
 * Names a LogCatalog subclass whose superclass constructor receives facility "MIVR".
 */
import com.cisco.prompt.steps.LogCatalog;

public class MIVR_STEPS_PROMPT extends LogCatalog
 {  public MIVR_STEPS_PROMPT()
           { super("MIVR"); }
   }
