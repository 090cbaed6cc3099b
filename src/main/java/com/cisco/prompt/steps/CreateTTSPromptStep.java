/*
 * Defines a workflow step that builds a text-to-speech prompt and assigns it to a prompt variable.
 * It keeps three expressions: the output variable, the text and an override locale. Lazily built
 * validators, shared across instances, check these expressions in compile and preprocess, and
 * execute evaluates them. The type of the evaluated text, String or Document, selects the prompt
 * class, and the gender and provider settings are then applied to it. Empty or null text assigns
 * EmptyPrompt instead. Serialization writes a version number followed by five fields, and older
 * stream layouts 1 to 3 are converted on read.
 */
package com.cisco.prompt.steps;

import com.cisco.doc.Document;
import com.cisco.expression.Expression;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.EmptyPrompt;
import com.cisco.prompt.Playable;
import com.cisco.prompt.TTSDocumentPrompt;
import com.cisco.prompt.TTSPrompt;
import com.cisco.prompt.TTSTextPrompt;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public class CreateTTSPromptStep extends CorePromptStep
  implements Mnemonics, Constants, LogLevels {

  /**
   * Held fixed so that old streams still deserialize; layout changes are tracked separately by
   * CURRENT_VERSION.
   */
  static final long serialVersionUID = -3369333485266627692L;

  private static ExpressionValidator localeValidator = null;
  private static ExpressionValidator ttsValidator = null;
  private static ExpressionValidator promptVarValidator = null;

  static final String STEP_NAME =  "Create TTS Prompt";  

  static final String NEUTRAL =  "Neutral";
  static final String FEMALE =  "Female";
  static final String MALE =  "Male";

  /**
   * Written as the first int of every stream; readObject compares the stored value against it to
   * pick a reader.
   */
  private static final int CURRENT_VERSION = 4;  

  
  /**
   * Created on first call and then shared by every step and by the customizers; it accepts Locale
   * values.
   */
  static ExpressionValidator getLocaleValidator()
  {
    if(localeValidator == null)
    {
      localeValidator = new ExpressionValidator(Locale.class,false,true);
    }
    return localeValidator;    
  }

  /**
   * Allows exactly the two result types, String and Document, that execute knows how to turn into
   * a prompt.
   */
  static ExpressionValidator getTTSValidator()
  {
    if(ttsValidator == null)
    {
      ttsValidator = new ExpressionValidator(
        new Class [] { String.class, Document.class }, false, false);
    }
    return ttsValidator;    
  }

  /**
   * The output must be a modifiable Playable expression, because execute casts its result to
   * Modifiable and assigns the prompt into it.
   */
  static ExpressionValidator getPromptVarValidator()
  {
    if(promptVarValidator == null)
    {
      promptVarValidator = new ModifiableExpressionValidator(Playable.class);
    }
    return promptVarValidator;    
  }

  private TextExpression promptVar= new TextExpression(""); 
  /**
   * A value of null or "" means no override; execute then passes null to the prompt.
   */
  private String ttsProvider = null;
  /**
   * Expected to be NEUTRAL, FEMALE or MALE; execute maps any other string to gender 0, the same as
   * NEUTRAL.
   */
  private String voiceGender = NEUTRAL; 
  private TextExpression overrideLocaleExpression = new TextExpression("");
  private TextExpression textInputExpr = new TextExpression(""); 

  protected transient Log mcLog;

  public CreateTTSPromptStep()
  {
    // The step has one exit, and every successful path of execute returns SUCCESSFUL_OUTPUT.
    setNumberOfOutputPoints(1);
  }

  /**
  * Preprocess Step.
  *
  * @throws WFPreprocessException if preprocess fails.
  */
  public void preprocess() throws WFPreprocessException
  {
    // mcLog is transient and set only here, so execute relies on preprocess having run on this
    // instance after it was deserialized.
    mcLog = Log.getLog(TRACE_SUB_FACILITY_NAME); 
    WFContextDefinition context = (getContainer().getContextDefinition());
    ExpressionContext exprContext = new WFExpressionContext(context);
    // The locale expression is always handled through a context built with a null second argument,
    // in preprocess, compile and execute, and the customizer binds its language panel the same
    // way.
    ExpressionContext exprContextWEO = new WFExpressionContext(context,null);

    try
    {
      promptVar.preprocess(exprContext, getPromptVarValidator());
      textInputExpr.preprocess(exprContext, getTTSValidator());
      overrideLocaleExpression.preprocess(exprContextWEO, getLocaleValidator());
    }
    catch(Exception e)
    {
      // The first failing expression stops preprocessing, and its message is prefixed with the
      // step name.
      throw new WFPreprocessException(STEP_NAME+": " + e.getMessage()
        ,e);
    }
  }

  /**
   * Unlike preprocess, this checks all three expressions independently, so one report can receive
   * up to three errors.
   */
  public void compile(CompilationReport report)
  {
    WFContextDefinition context = (getContainer().getContextDefinition());
    ExpressionContext exprContext = new WFExpressionContext(context);
    ExpressionContext exprContextWEO = new WFExpressionContext(context,null);
    try
    {
      promptVar.parse(exprContext,getPromptVarValidator());
    }
    catch(ExpressionException ee)
    {
      report.addCompileError(STEP_NAME+": "+"Invalid prompt variable: "+promptVar,
        ee,1);
    }

    try
    {
      textInputExpr.parse(exprContext, getTTSValidator());
    }
    catch(ExpressionException ee)
    {
      report.addCompileError(STEP_NAME+": "+"Invalid text: "+textInputExpr,
        ee,1);
    }

    try
    {
      overrideLocaleExpression.parse(exprContextWEO, getLocaleValidator());
    }
    catch(ExpressionException ee)
    {
      report.addCompileError(STEP_NAME+"Invalid language: "+overrideLocaleExpression,
        ee,1);
    }
  }

  /**
  * This method executes the step.
  *
  * @param task The WFworkflowTask.
  * @return 0
  * @throws WFExecutionException if evaluation fails.
  */
  public int execute(WFWorkflowTask task)
    throws WFExecutionException
  {  
    if (mcLog.isEnabled(DEBUG))
    {
      mcLog.debug("Task:"+task.getID()+" Executing Create TTS Prompt Step"); // $NON-NLS-1$ // $NON-NLS-2$
    }
    
    WFContext context = task.getContext();
    ExpressionContext exprContext = new WFExpressionContext(context);
    ExpressionContext exprContextWEO = new WFExpressionContext(context,null); 

    // The evaluated value is cast to Locale and passed unchanged to whichever prompt is built.
    Locale locale  = (Locale)overrideLocaleExpression.evaluate(exprContextWEO);

    Object input = textInputExpr.evaluate(exprContext);
    TTSPrompt ttsPrompt = null;
    if(input instanceof String)
    {
      // Only a zero-length string counts as empty here; text made of blanks still builds a
      // TTSTextPrompt.
      if( ((String)input).equalsIgnoreCase("") )
      { 
        // If input text is empty, assign an empty prompt and skip this step
        ((Modifiable) promptVar.getResult()).assign(EmptyPrompt.prompt, exprContext); 
        return SUCCESSFUL_OUTPUT;
      }
      else
      {
        ttsPrompt = new TTSTextPrompt( (String)input, locale);
      }
    }
    else if(input instanceof Document)
    {
      ttsPrompt = new TTSDocumentPrompt( (Document)input, locale);
    }
    else
    {
      // A null result is treated like empty text; any other type fails the execution.
      if (input == null)
      {
        ((Modifiable) promptVar.getResult()).assign(EmptyPrompt.prompt, exprContext); 
        return SUCCESSFUL_OUTPUT;
      }
      throw new WFExecutionException("invalid input type"); // $NON-NLS-1$
    }

    // The gender is mapped FEMALE to 2, MALE to 1, and anything else to 0. For example, "Male"
    // gives setGender(1).
    if( voiceGender.equals(FEMALE) )
    {
      ttsPrompt.setGender(2);
    }
    else if( voiceGender.equals(MALE))
    {
      ttsPrompt.setGender(1);
    }
    else
    {
      ttsPrompt.setGender(0);
    }

    // An empty provider name is normalized to null, so both empty cases reach the prompt the same
    // way.
    if( ttsProvider != null && !ttsProvider.equals("") )
    {
      ttsPrompt.setProvider(ttsProvider);
    }
    else
    {
      ttsPrompt.setProvider(null);
    }
    
    ((Modifiable) promptVar.getResult()).assign(ttsPrompt, exprContext);

    return SUCCESSFUL_OUTPUT;
  }

  /**
  * 
  * @return Returns the description of the step
  */
  public String getDescription()
  {
    // With no output variable set, the superclass's description is used. Otherwise the result
    // looks like "p = Create TTS Prompt (text, Female, prov)", where the provider part is dropped
    // when it is empty.
    if(promptVar.isEmpty())
    {
      return super.getDescription();
    }

    if( ttsProvider != null && !ttsProvider.equals("") )
    {
    return promptVar+" = "+STEP_NAME
                      +" ("+textInputExpr+", "+voiceGender
                      +", "+ttsProvider+")";     
    }
    else
    {
      return promptVar+" = "+STEP_NAME
                      +" ("+textInputExpr+", "+voiceGender +")"; 
    }
  }

  public void setTextInputExpr(TextExpression expr)
  {
    textInputExpr = expr;
  }
  
  public TextExpression getTextInputExpr()
  {
    return textInputExpr;
  }

  public void setVoiceGender(String gender)
  {
    this.voiceGender = gender;
  }
  
  public String getVoiceGender()
  {
    return voiceGender ;    
  }

  
  /**
   * Wraps a plain variable name in an expression, turning null into an empty expression; the
   * legacy readers use it because old streams stored the name as a String.
   */
  public void setInputVarName(String outputPrompt)
  {
    if(outputPrompt!=null)
    {
      promptVar  = new TextExpression(outputPrompt);
    }
    else
    {
      promptVar = new TextExpression("");
    }
  }

  public void setPromptVar(TextExpression var)
  {
    promptVar = var;
  }

  public TextExpression getPromptVar()
  {
    return promptVar;
  }

  public TextExpression getOverrideLocaleExpr()
  {
    return overrideLocaleExpression;
  }

  public void setOverrideLocaleExpr(TextExpression expression)
  {
    this.overrideLocaleExpression  = expression;
  }
  
  public String getProvider()
  {
    return this.ttsProvider;
  }

  public void setProvider(String provider)
  {
    this.ttsProvider = provider;
  }


  // serialization

  private void readObject(ObjectInputStream in)
  	throws IOException, ClassNotFoundException
  {

    // read any serializable fields
    int objectVersion = in.readInt();
    // Any version other than the current one goes to the legacy reader; an unknown number, for
    // example from a newer release, is refused.
    if ( objectVersion == getVersionID() )
    {
      // read current version
      readObjectCurrentVersion(in);
    }
    else
    {
      // some earlier version
      readObjectIncompatibleVersion(objectVersion, in);
    }
  }

  /**
   * Writes the version int and then the fields, which is the same order readObject consumes them
   * in.
   */
  private void writeObject(ObjectOutputStream out) throws IOException
  {    
    // write any serializable
    out.writeInt(getVersionID());
    writeObjectCurrentVersion(out);
  }

  /**
   * The read order must match writeObjectCurrentVersion exactly: prompt variable, gender, text,
   * locale, provider.
   */
  private void readObjectCurrentVersion(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
     promptVar = (TextExpression)stream.readObject();
     voiceGender  = (String)stream.readObject();    
     textInputExpr = (TextExpression)stream.readObject();
     overrideLocaleExpression =(TextExpression)stream.readObject();
     ttsProvider = (String)stream.readObject();     
  }

  /**
   * The version 3 layout is: variable name as a String, two unused objects, gender, text
   * expression, locale expression, provider.
   */
  private void readObjectVersionThree(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
     setInputVarName((String)stream.readObject());
     // These two objects are read and discarded only to advance the stream to the gender field.
     stream.readObject();//skip
     stream.readObject(); 
     voiceGender  = (String)stream.readObject();
    
     // Older streams may hold "Default" for the gender, which is converted to NEUTRAL so that
     // execute and the customizer see a known value.
     if( voiceGender.equals("Default"))
     {
       voiceGender = NEUTRAL;
     }
    
     textInputExpr = (TextExpression)stream.readObject();
     overrideLocaleExpression =(TextExpression)stream.readObject();

     ttsProvider = (String)stream.readObject();
  }

  /**
   * Version 2 has the same layout as version 3 but without the provider, so the provider is reset
   * to null.
   */
  private void readObjectVersionTwo(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
     setInputVarName((String)stream.readObject());
     stream.readObject();//skip
     stream.readObject(); 
     voiceGender  = (String)stream.readObject();
    
     if( voiceGender.equals("Default"))
     {
       voiceGender = NEUTRAL;
     }
    
     textInputExpr = (TextExpression)stream.readObject();
     overrideLocaleExpression =(TextExpression)stream.readObject();
     ttsProvider = null;
  }

  /**
   * Version 1 stored the text as a plain String and the locale as a Locale object, with the gender
   * read between them. Both are rebuilt as expressions, and null becomes an empty expression.
   */
  private void readObjectVersionOne(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
     setInputVarName((String)stream.readObject());
     stream.readObject();//skip
     stream.readObject(); 
     String textInputFormula = 
     (String)stream.readObject();
     voiceGender  = (String)stream.readObject();
    
     if( voiceGender.equals("Default"))
     {
       voiceGender  = NEUTRAL;
     }
    
     Locale overrideLocale = (Locale)stream.readObject();

     if( textInputFormula != null)
     {
       textInputExpr  = new TextExpression(textInputFormula);
     }
     else
     {
       textInputExpr  = new TextExpression("");
     }
    
     if( overrideLocale != null)
     {
       // Converts the stored Locale into expression source text, so it is evaluated like a
       // user-entered locale.
       overrideLocaleExpression = new TextExpression(Expression.stringOf(overrideLocale));
     }
     else
     {
       overrideLocaleExpression = new TextExpression("");
     }

     ttsProvider = null;     
  }

  private void writeObjectCurrentVersion(ObjectOutputStream stream)
    throws IOException
  {
    stream.writeObject(promptVar);
    stream.writeObject(voiceGender);
    stream.writeObject(textInputExpr);
    stream.writeObject(overrideLocaleExpression);
    stream.writeObject(ttsProvider);
  }

  /**
   * Accepts versions 1, 2 and 3; any other number, such as 0 or 5, raises InvalidClassException.
   */
  private void readObjectIncompatibleVersion(int versionID
    ,ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    switch(versionID)
    {
      case 1:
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
    }
  }

  private int getVersionID()
  {
    return CURRENT_VERSION;
  }  
}
