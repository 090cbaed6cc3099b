/*
 * Names a LogCatalog subclass whose superclass constructor receives facility "MEDT".
 */
import com.cisco.prompt.steps.LogCatalog;

  public class MEDT_STEPS_PROMPT extends LogCatalog
 {  public MEDT_STEPS_PROMPT()
           { super("MEDT"); }
   }
