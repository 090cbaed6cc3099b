package com.cisco.prompt.steps;

import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.PromptQueue;
import com.cisco.prompt.Resettable;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/*
 *
 *   Create Conditional Prompt step.
 *
 *
 *
 */

public class CreateConditionalPromptStep extends CorePromptStep implements Mnemonics,Constants,LogLevels
 {
  /**
   * Changing this breaks reading of saved steps; layout changes are handled through
   * CURRENT_VERSION instead.
   */
  static final long serialVersionUID = -4150556439206593339L;

   /************************* Constants *******************************/

private static ExpressionValidator booleanValidator=null;
private static ExpressionValidator promptValidator=null;
private static ExpressionValidator promptVarValidator=null;


 /**
  * BooleanValidator constraints: expression can not be null,
  * and expression can only evaluate to a Boolean value.
  *
  * @return an <code>ExpressionValidator</code> value
  */
  static ExpressionValidator getBooleanValidator() {
      // Validators are created lazily and shared across all steps. This is not synchronized, so
      // two threads may each build one, which is harmless.
      if(booleanValidator==null){
	  booleanValidator=new ExpressionValidator(Boolean.class,false,false);
      }
      return booleanValidator;
  }

 /**
  * PlayableValidator constraints: expression can only evaluate
  * to a Playable value.
  *
  * @return an <code>ExpressionValidator</code> value
  */
  static ExpressionValidator getPromptValidator()
 {      if(promptValidator==null){
	     promptValidator=new ExpressionValidator(new ExpressionEncoder(Playable.class));
	 }
      return promptValidator;
  }

 /**
  * PlayableVarValidator constraints: expression must be a
  * modifiable Playable variable.
  *
  * @return an <code>ExpressionValidator</code> value
  */
  static ExpressionValidator getPromptVarValidator() {
      if(promptVarValidator==null){
	     promptVarValidator=new ModifiableExpressionValidator(Playable.class);
	 }
      return promptVarValidator;
  }


 static final String STEP_NAME = "Create Conditional Prompt";
  /**
   * This class's layout version, separate from the base class's CURRENT_VERSION. Versions 1 to 3
   * are still readable.
   */
  private static final int CURRENT_VERSION = 4;

  private TextExpression promptVar=new TextExpression("");
  private TextExpression conditionExpr=new TextExpression("");
  private TextExpression truePromptExpr=new TextExpression("");
  private TextExpression falsePromptExpr=new TextExpression("");

  /**
   * Not serialized and never read; the prompt variable is kept in promptVar.
   */
  private String inputVarName="";

  /**
   * Transient, so it falls back to Java's default of 0 after deserialization, not -1.
   */
  protected transient int inputVarIndex=-1;

  /**
   * Set only in preprocess, so execute and ConditionalPrompt need preprocess to have run first, or
   * they fail on a null log.
   */
  protected transient Log mcLog;

   public CreateConditionalPromptStep()
    {  super();
       // There is a single output, Successful; this step has no Unsuccessful branch.
       setNumberOfOutputPoints(1);
      }

   public void preprocess() throws WFPreprocessException
    {  mcLog=Log.getLog(TRACE_SUB_FACILITY_NAME);

       WFContextDefinition context = getContainer().getContextDefinition();
       ExpressionContext exprContext = new WFExpressionContext(context);

       // Every expression failure, whatever its type, is wrapped as a WFPreprocessException with
       // the original as its cause.
       try {
	 conditionExpr.preprocess(exprContext,getBooleanValidator());
	 truePromptExpr.preprocess(exprContext,getPromptValidator());
	 falsePromptExpr.preprocess(exprContext,getPromptValidator());
	 promptVar.preprocess(exprContext,getPromptVarValidator());
       } catch (Exception e) {
	 throw new WFPreprocessException(e.getMessage(),e);
       }

      }


      /**
       * Each expression is checked separately, so one compile pass reports every invalid field,
       * not just the first.
       */
      public void compile(CompilationReport report)
       {
           WFContextDefinition context = getContainer().getContextDefinition();
           ExpressionContext exprContext = new WFExpressionContext(context);

	   try {
	       conditionExpr.parse(exprContext, getBooleanValidator());
	   } catch (ExpressionException ee) {
	       report.addCompileError(STEP_NAME + ": Invalid condition: "  + conditionExpr,ee,1);
	   }
	   try {
	       truePromptExpr.parse(exprContext,getPromptValidator());
	   } catch (ExpressionException ee) {
	       report.addCompileError(STEP_NAME + ": Invalid true prompt: "  + truePromptExpr,ee,1);
	   }
	   try {
	       falsePromptExpr.parse(exprContext,getPromptValidator());
	   } catch (ExpressionException ee) {
	       report.addCompileError(STEP_NAME + ": Invalid false prompt: "  + falsePromptExpr,ee,1);
	   }
	   try {
	       promptVar.parse(exprContext,getPromptVarValidator());
	   } catch (ExpressionException ee) {
	       report.addCompileError(STEP_NAME + ": Invalid prompt variable: " +  promptVar,ee,1);
	   }

      }



      /**
       * Run time execution.
       * @return int
       * @param task WFWorkflowTask
       */
      public int execute(WFWorkflowTask task) throws WFExecutionException
       {
          if (mcLog.isEnabled(DEBUG))
           mcLog.debug( "Task:"+task.getID()+" Executing Create Conditional Prompt Step");

	  /* placed here where context is guaranteed to be initialized */
	   WFContext context = task.getContext();
	   ExpressionContext exprContext = new WFExpressionContext(context);

	   // Both prompts are evaluated now, but the condition is evaluated only when the prompt is
	   // played, in appendTo.
	   Playable tPrompt = (Playable)( truePromptExpr.evaluate(exprContext) );
	   Playable fPrompt = (Playable)( falsePromptExpr.evaluate(exprContext) );
	   // The prompt keeps the task's expression context, so later changes to variables affect
	   // which branch is played.
	   ConditionalPrompt conditionalPrompt = new ConditionalPrompt(tPrompt,fPrompt,exprContext);

	   ((Modifiable)(promptVar.getResult())).assign(conditionalPrompt,exprContext);

          return SUCCESSFUL_OUTPUT;
         }

private boolean getBooleanConditionFromExpression(ExpressionContext exprContext) throws ExpressionException
 {
    try {
      Boolean boolObj = (Boolean)( conditionExpr.evaluate(exprContext) );
      
      // A null condition counts as true and plays the true prompt.
      if (boolObj==null)
	return true;
      return boolObj.booleanValue();
    } catch (ExpressionException ee) {
      if (mcLog.isEnabled(DEBUG)) {
	mcLog.debug("getBooleanConditionFromExpression: Expression evaluation Error", ee);
      }
      throw ee;
    }
}

 /**
  * An inner class, so it reads the step's current conditionExpr at play time and uses the step's
  * mcLog.
  */
 class ConditionalPrompt implements Playable, Resettable
  { Playable truePrompt;
    Playable falsePrompt;
    ExpressionContext exprContext;

    public ConditionalPrompt(Playable tPrompt, Playable fPrompt, ExpressionContext exprContext) {
      this.truePrompt=tPrompt;
      this.falsePrompt=fPrompt;
      this.exprContext=exprContext;
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException
     {
       try {
	  // Errors are passed to queue.handlePromptError rather than thrown, so playback of the queue
	  // decides how to handle them.
	  if (getBooleanConditionFromExpression(exprContext)) {
	     truePrompt.appendTo(queue,context);
	  } else {
	     falsePrompt.appendTo(queue,context);
	  }
       } catch (ExpressionException e) {
          if (mcLog.isEnabled(DEBUG))
           { mcLog.debug("unable to evaluate conditional expression", e);
	   }
          queue.handlePromptError(new PromptException("unable to evaluate conditional expression", e));
       } catch (PromptException e) {
          queue.handlePromptError(e);
       }
     }

    /**
     * Resets both branches, since either one may have been played.
     */
    public void reset(PromptContext context)
     {
       if (truePrompt instanceof Resettable)
	((Resettable)truePrompt).reset(context);
       if (falsePrompt instanceof Resettable)
	 ((Resettable)falsePrompt).reset(context);
     }

    public String toString() {
      if ((conditionExpr==null) || (truePromptExpr==null) || (falsePromptExpr==null))
	return null;
      return "(" + conditionExpr + ") ? (" + truePromptExpr + ") : (" + falsePromptExpr + " )";
    }
  }

   public String getDescription() {
     // Until a prompt variable is set, only the step type name is shown.
     if ( promptVar.isEmpty() ) return super.getDescription();

     return promptVar + " = " + STEP_NAME + "(" 
                              + conditionExpr + " ? "
			      + truePromptExpr + " : " 
			      + falsePromptExpr +")";
   }


/************************* All Get and Set methods go after this point *********************/


 public void setConditionExpr(TextExpression expr) {
     this.conditionExpr=expr;
 }

 public TextExpression getConditionExpr() {
     return this.conditionExpr;
 }


   /**
    * set the prompt variable from its name
    *
    * @param outputPrompt the name of the prompt variable
    */
  public void setInputVarName(String outputPrompt)
   {  if ( (outputPrompt!=null)  )
       this.promptVar=new TextExpression(outputPrompt);
      else
       this.promptVar=new TextExpression("");
     }


   /**
    * set output variable for prompt 
    *
    * @param expr expression naming the
    * output variable for prompt 
    */
  public void setPromptVar(TextExpression expr)
   {  this.promptVar=expr;
     }

  public TextExpression getPromptVar() {
    return this.promptVar;
  }





  public void setTruePromptExpr(TextExpression expr) {
      this.truePromptExpr=expr;
  }

   public TextExpression getTruePromptExpr() {
       return this.truePromptExpr;
    }



  public void setFalsePromptExpr(TextExpression expr) {
      this.falsePromptExpr=expr;
  }

   public TextExpression getFalsePromptExpr() {
       return this.falsePromptExpr;
    }




 /**
  * deserialization to provide data migration ability.
  * @param in a <code>ObjectInputStream</code> the stream containing the object to be
  * deserialized
  * @exception IOException thrown if IO error occurs
  * @exception ClassNotFoundException thrown if class not found
  */
private void readObject( ObjectInputStream in) throws IOException, ClassNotFoundException

 {  int objectVersion=in.readInt();

    if(objectVersion==getVersionID())
     {  readObjectCurrentVersion(in);
       }
    else
     { 
       // An unknown version, for example from a newer release, cannot be read and is refused.
       readObjectIncompatibleVersion(objectVersion,in);
      }
   }

 /**
  * serialization to provide data migration ability.
  * @param out an <code>ObjectOutputStream</code> into which the object is
  * to be serialized
  * @exception IOException thrown if IO error occurs
  */
private void writeObject( ObjectOutputStream out ) throws IOException
 {
   out.writeInt(getVersionID());
   writeObjectCurrentVersion(out);
  }


 /**
  * deserialization to provide forward compatible versioning support.
  * @param stream an <code>ObjectInputStream</code> from which the object is
  * to be deserialized
  * @exception IOException thrown if IO error occurs
  * @exception ClassNotFoundException thrown if class not found
  */
  private void readObjectCurrentVersion( ObjectInputStream stream)
                          throws IOException, ClassNotFoundException
   {   promptVar=(TextExpression)stream.readObject();
       conditionExpr=(TextExpression)stream.readObject();
       truePromptExpr = (TextExpression)stream.readObject();
       falsePromptExpr = (TextExpression)stream.readObject();
   }


  /**
   * Same field order as the current layout. The prompt expressions are also reset after reading,
   * which the current layout does not do.
   */
  private void readObjectVersionThree( ObjectInputStream stream) throws IOException, ClassNotFoundException
  {  //    reads in version 3 classes
      promptVar=(TextExpression)stream.readObject();
      conditionExpr=(TextExpression)stream.readObject();
      truePromptExpr = (TextExpression)stream.readObject();
      falsePromptExpr = (TextExpression)stream.readObject();
      truePromptExpr.reset();
      falsePromptExpr.reset();

  }


  /**
   * Version 2 stored the prompt variable as a plain name string; the expressions may be null and
   * are replaced with empty ones.
   */
  private void readObjectVersionTwo( ObjectInputStream stream)  throws IOException, ClassNotFoundException
  {  //    reads in version 2 classes

      setInputVarName((String)stream.readObject());
      conditionExpr = (TextExpression)stream.readObject();
      if (conditionExpr == null) conditionExpr = new TextExpression("");
      truePromptExpr = (TextExpression)stream.readObject();
      if (truePromptExpr == null) truePromptExpr = new TextExpression("");
      falsePromptExpr = (TextExpression)stream.readObject();
      if (falsePromptExpr == null) falsePromptExpr = new TextExpression("");
      truePromptExpr.reset();
      falsePromptExpr.reset();

  }

 /**
  * Version 1 stored all four values as plain strings, which are wrapped in TextExpressions here.
  */
 private void readObjectVersionOne( ObjectInputStream stream) throws IOException, ClassNotFoundException
  {  //    reads in version 1 classes

      setInputVarName((String)stream.readObject());

      String conditionFormula = (String)stream.readObject();
      String truePromptFormula = (String)stream.readObject();
      String falsePromptFormula = (String)stream.readObject();

      if (conditionFormula != null) {
	  conditionExpr=new TextExpression(conditionFormula);
      }
      else {
	  conditionExpr=new TextExpression("");
      }
      if (truePromptFormula != null) {
	  truePromptExpr=new TextExpression(truePromptFormula);
      }
      else {
	  truePromptExpr=new TextExpression("");
      }


      if (falsePromptFormula != null) {
	  falsePromptExpr=new TextExpression(falsePromptFormula);
      }
      else {
	  falsePromptExpr=new TextExpression("");
      }
  }


  /**
   * serialization to provide forward compatible versioning support.
   * @param stream an <code>ObjectOutputStream</code> into which the object is
   * to be serialized
   * @exception IOException thrown if IO error occurs
   */
private void writeObjectCurrentVersion( ObjectOutputStream stream) throws IOException
 {
 // The order must match readObjectCurrentVersion: prompt variable, condition, true prompt, false
 // prompt.
 stream.writeObject(promptVar);
 stream.writeObject(conditionExpr);
 stream.writeObject(truePromptExpr);
 stream.writeObject(falsePromptExpr);
  }

  /**
  * deserialization to provide backward compatible versioning support.
  * @param versionID an integer representing the ID of the version number
  * associated with the data stored in the argument stream object.
  * @param stream a <code>ObjectInputStream</code> into which the object is
  * to be deserialized
  * @exception IOException thrown if IO exception occurs
  * @exception ClassNotFoundException thrown if class not found
  */
  private void readObjectIncompatibleVersion(int versionID, ObjectInputStream stream)
   throws IOException, ClassNotFoundException
   {  switch(versionID)
     {     case 1:
	   readObjectVersionOne(stream);
           break;
         case 2:
	   readObjectVersionTwo(stream);
	     break;
         case 3:
	   readObjectVersionThree(stream);
           break;
         default:
           throw new java.io.InvalidClassException(getClass().getName(), "unknown version " + versionID);
         } // end switch
   }


  /**
   * returns the version ID of the current data layout; the constant
   * returned by this method must be incremented every time the data
   * layout of a derived class instance changes.
   * @return an <code>int</code> representing the current version.
   */
private int getVersionID()
   {  return CURRENT_VERSION;
    }




}
