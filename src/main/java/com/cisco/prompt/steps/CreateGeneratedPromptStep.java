/*
 * Implements a workflow step that builds a generated prompt from a generator type, a constructor
 * name and a list of argument expressions, then assigns it to a prompt variable. preprocess checks
 * the expressions and matches the argument count against the constructor's fields, throwing on the
 * first problem. compile runs similar checks but records every problem in a CompilationReport.
 * execute evaluates the arguments, builds a GeneratedCurrency or GeneratedPrompt, applies an
 * optional locale and stores the result. Serialization writes a version number and then the
 * fields, and it converts streams from versions 1 and 2.
 */
package com.cisco.prompt.steps;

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
import com.cisco.prompt.GeneratedCurrency;
import com.cisco.prompt.GeneratedPrompt;
import com.cisco.prompt.Playable;
import com.cisco.util.Currency;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Vector;

public class CreateGeneratedPromptStep extends CorePromptStep
									   implements Mnemonics, Constants, LogLevels
{
// ======================================================================
// FIELDS
// ======================================================================
	private static final long serialVersionUID = -5160819042032973708L;

	/**
	 * Shared by every instance and created on first use by the getters below.
	 */
	private static ExpressionValidator localeValidator = null;
	private static ExpressionValidator promptVarValidator = null;

	static final String STEP_NAME = "Create Generated Prompt";

	/**
	 * Codes returned by validateGeneratorTypeAndConstructorType, where 0 means both names are
	 * valid.
	 */
	static final int GEN_TYPE_NOT_DEFINED = 1;
	static final int GEN_TYPE_NOT_EXIST = 2;
	static final int CONSTRUCTOR_NOT_DEFINED = 3;
	static final int CONSTRUCTOR_NOT_EXIST = 4;

	/**
	 * Written first in the stream by writeObject and compared by readObject to pick a reader.
	 */
	private static final long CURRENT_VERSION = 3L;

	static ExpressionValidator getLocaleValidator()
	{
		if (localeValidator == null)
		{
			localeValidator = new ExpressionValidator(Locale.class, false, true);
		}

		return localeValidator;
	}

	static ExpressionValidator getPromptVarValidator()
    {
        if (promptVarValidator == null)
        {
            // The prompt variable must be modifiable and hold a Playable, because execute assigns
            // the built prompt through Modifiable.
            promptVarValidator = new ModifiableExpressionValidator(Playable.class);
        }

        return promptVarValidator;
    }

	/**
	 * Empty defaults let compile report "not defined" for a new step instead of failing on null.
	 */
	protected String generatorType = "";
	protected String generatorConstructorName = "";
	protected TextExpression[] argumentValues = new TextExpression[0];
	private TextExpression promptVar= new TextExpression("");
	protected TextExpression overrideLocaleExpression = new TextExpression("");

	protected transient Log        mcLog;

// ======================================================================
// CONSTRUCTORS
// ======================================================================
	public CreateGeneratedPromptStep()
	{
		// A single output point, and execute returns SUCCESSFUL_OUTPUT on success.
		setNumberOfOutputPoints(1);
	}

// ======================================================================
// PUBLIC METHODS
// ======================================================================
	public void preprocess() throws WFPreprocessException
	{
		// The log is transient and set only here, so execute, which logs through it, needs
		// preprocess to have run first, including after deserialization.
		mcLog = Log.getLog(TRACE_SUB_FACILITY_NAME);
		WFContextDefinition context  = getContainer().getContextDefinition();
		ExpressionContext exprContext   = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

		try
		{
			// Any failure in these two expressions is rethrown as a WFPreprocessException prefixed
			// with the step name.
			promptVar.preprocess(exprContext, getPromptVarValidator());
			overrideLocaleExpression.preprocess(exprContextWEO, getLocaleValidator());
			
		}
		catch (Exception e)
		{
			throw new WFPreprocessException( STEP_NAME + ": " + e.getMessage(), e );
		}

		GeneratedPrompt.Constructor ctor = GeneratedPrompt.getConstructor(generatorType,
																		  generatorConstructorName);
		if (mcLog.isEnabled(DEBUG))
			mcLog.debug("CreateGeneratedPromptStep.preprocess(): ctor = " + ctor);

		// A null constructor means the type and name pair is not supported, and preprocessing
		// stops.
		if (ctor == null)
		{
			throw new WFPreprocessException(STEP_NAME + ": Selected constructor is not supported: " + generatorType
											   + "(" + generatorConstructorName +")");
		}

		GeneratedPrompt.Field[] fields = ctor.getField();
		// A constructor with no field list is treated as taking no arguments.
		if (fields == null)
			fields = new GeneratedPrompt.Field[0];

		// Counts must match exactly; with 2 fields and 3 arguments the message reads "found 3,
		// expecting 2".
		if (fields.length != argumentValues.length)
		{
			throw new WFPreprocessException(STEP_NAME + ": invalid number of arguments; found " + argumentValues.length +
											   ", expecting " + fields.length);
		}
		try
		{
			for (int i = 0; i < argumentValues.length; i++)
			{
				// Each argument is checked against the classes that the field at the same position
				// accepts.
				argumentValues[i].preprocess(exprContext, new ExpressionValidator(fields[i].getClasses(),
															false, false));

			}
		}
		catch (Exception ee)
		{
			throw new WFPreprocessException(STEP_NAME + ": " + ee.getMessage(), ee);
		}

	}

	/**
	 * Unlike preprocess, compile records problems in the report and continues, so one pass lists
	 * every error it finds.
	 */
	public void compile(CompilationReport report)
	{
		WFWorkflow container  = getContainer();
		WFContextDefinition context  = container.getContextDefinition();
		ExpressionContext exprContext   = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);

		try
		{
			promptVar.parse(exprContext, getPromptVarValidator());
		}
		catch (ExpressionException ee)
		{
			report.addCompileError(STEP_NAME + ": Invalid prompt variable: " + promptVar, ee,
								   1);
		}
		
		try
		{
			overrideLocaleExpression.parse(exprContextWEO, getLocaleValidator());
		}
		catch (ExpressionException ee)
		{
			report.addCompileError(STEP_NAME + "Invalid language: " + overrideLocaleExpression, ee,
								   1);
		}

		// Reports the specific reason when the type or constructor name is missing or unknown.
		switch (validateGeneratorTypeAndConstructorType(generatorType, generatorConstructorName))
		{
			case GEN_TYPE_NOT_DEFINED:
				report.addCompileError(STEP_NAME + ": Generator Type is not defined", 1);
				break;

			case GEN_TYPE_NOT_EXIST:
				report.addCompileError(STEP_NAME + ": Generator Type: " + generatorType
										+ " does not exist in the current configuration.", 1);
				break;

			case CONSTRUCTOR_NOT_DEFINED:
				report.addCompileError(STEP_NAME + ": Constructor Type is not defined", 1);
				break;

			case CONSTRUCTOR_NOT_EXIST:
				report.addCompileError(STEP_NAME + ": Generator Type: " + generatorType
										 + " does not contain constructor type with name: " + generatorConstructorName, 1);
				break;

			default:
				break;
		}

		GeneratedPrompt.Constructor ctor = GeneratedPrompt.getConstructor(generatorType, generatorConstructorName);

		if (ctor == null)
		{
			report.addCompileError(STEP_NAME + ": Selected constructor is not supported: " + generatorType
								   + "(" + generatorConstructorName +")", 1);
			// The argument checks below need the constructor's fields, so compile stops here when
			// there is no constructor.
			return;
		}

		GeneratedPrompt.Field[] fields = ctor.getField();
		if (fields == null)
			fields = new GeneratedPrompt.Field[0];

		if (fields.length != argumentValues.length)
		{
			report.addCompileError(STEP_NAME + ": Invalid number of arguments; found " + argumentValues.length +
												  ", expecting " + fields.length, 1);
		}
		// Bounding by both lengths still checks the overlapping arguments after a count mismatch;
		// with 3 arguments and 2 fields, the first 2 are parsed.
		for (int i = 0; i < argumentValues.length && i < fields.length; i++)
		{
			try
			{
				argumentValues[i].parse( exprContext, new ExpressionValidator( fields[i].getClasses(),
																			 false, false ) );

			}
			catch (ExpressionException ee)
			{
				report.addCompileError(STEP_NAME + ": Invalid argument: " + argumentValues[i], ee, 1);
			}
		}

	}

	public int execute(WFWorkflowTask task) throws WFExecutionException
	{
		if (mcLog.isEnabled(DEBUG))
			mcLog.debug("Task:" + task.getID() + " Executing Create Generated Prompt Step");

		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext( context );
	    ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
		// Every argument is evaluated before any prompt object is built.
		Object[] argList = new Object[argumentValues.length];
		Object o;
		for (int i = 0; i < argumentValues.length; i++)
		{
			argList[i] = argumentValues[i].evaluate(exprContext);
		}

		try
		{
			// For the "currency" generator, a Currency in the last position is split off and
			// passed on its own. For example, [amount, Currency] becomes
			// GeneratedCurrency([amount], currency), and a lone Currency becomes
			// GeneratedCurrency(currency).
			if (generatorType.equals("currency")) {
				// we need to check if our last argument is a Currency, for if so
				// we must create a GeneratedCurrency object with it.  if not, we'll
				// just call the regular GeneratedCurrency Constructor.
				Object last = argList[argList.length - 1];
				if (last instanceof Currency) {
					Currency currency = (Currency) last;
					if ( argList.length == 1   ) {
						// simple, its the only argument, so create a GeneratedCurrency
						// object with that.
						o = new GeneratedCurrency(currency) ;
					} else {
						// we need to create a new argument array but with just one less
						// element. assign the new array to the old argument list.  then
						// call the generator constructor
						Object[] argListNew = new Object[argList.length - 1] ;
						for(int i = 0; i < argListNew.length; i ++) {
							argListNew[i] = argList[i] ;
						}
						argList = argListNew ;
						// now call the regular gen ctor with the new arguments.
						o = new GeneratedCurrency(argList, currency);
					}
				} else {
					// last argument is not a Currency object
					o = new GeneratedCurrency(argList);
				}
				
			} else {
				o = new GeneratedPrompt(generatorType, argList);
			}

			// A null locale leaves the prompt's locale unchanged.
			Locale locale = (Locale) overrideLocaleExpression.evaluate (exprContextWEO);
			
			if ( locale != null ) {
				((GeneratedPrompt) o).setLocale ( locale);
			} 

			((Modifiable) promptVar.getResult()).assign(o, exprContext);
			return SUCCESSFUL_OUTPUT;
		}
		catch (WFExecutionException e)
		{
			// Execution exceptions pass through unchanged, and any other exception is wrapped with
			// the task ID.
			throw e;
		}
		catch (Exception e)
		{
			if (mcLog.isEnabled(DEBUG))
				mcLog.debug("Task: " + task.getID(),e);

			throw new WFExecutionException( "Task: "  + task.getID(), e);
		}
	}

	/**
	 * A null name becomes an empty expression, and the version 1 and 2 readers rely on this when
	 * loading the variable name stored as text.
	 */
	public void setInputVariableName( String outputPrompt )
	{
		if ( outputPrompt != null )
			this.promptVar = new TextExpression( outputPrompt );
		else
			this.promptVar = new TextExpression("");
	}

    public void setPromptVar(TextExpression var)
    {
        promptVar = var;
    }

    public TextExpression getPromptVar()
    {
        return promptVar;
    }


    public void setGeneratorType(String type)
	{
		this.generatorType = type;
	}

	public String getGeneratorType()
	{
		return generatorType;
	}

	public void setConstructorName(String ctorName)
	{
		this.generatorConstructorName = ctorName;
	}

	public String getConstructorName()
	{
		return generatorConstructorName;
	}

	/**
	 * Accepts a Vector whose elements may be null (stored as empty expressions), Strings
	 * (wrapped), or TextExpressions (used directly).
	 */
	public void setArgumentValues(Vector arguments)
	{
		if (arguments == null)
		{
			argumentValues = new TextExpression[0];
		}
		else
		{
			arguments.trimToSize();

			argumentValues = new TextExpression[arguments.size()];
			for (int i=0; i<arguments.size();i++)
			{
				Object e = arguments.get(i);
				if (e == null)
					argumentValues[i] = new TextExpression("");
				else if (e instanceof String)
					argumentValues[i] = new TextExpression((String) e);
				else
					// Expression
					argumentValues[i] = (TextExpression) e;
			}
		}
	}

	/**
	 * Unlike the Vector overload, the array is stored as given, including null.
	 */
	public void setArgumentValues(TextExpression[] arguments)
	{
		this.argumentValues = arguments;
	}

	public TextExpression[] getArgumentValues()
	{
		return argumentValues;
	}

	public void setOverrideLocaleExpr (TextExpression expression)
	{
		overrideLocaleExpression = expression;
	}

	public TextExpression getOverrideLocaleExpr ()
	{
		return overrideLocaleExpression;
	}
	
	/**
	 * With arguments a, b and c, the loop appends "a", then ", b", then ", " and "...", which
	 * gives "p = Create Generated Prompt type (a, b, ...)". With exactly two arguments, no "..."
	 * is added.
	 */
	public String getDescription()
	{
		if (promptVar.isEmpty())
			return super.getDescription();

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < argumentValues.length; i++)
		{
			if (i > 0) {
				buf.append(", ");
			}

			if (i >= 2) {
				buf.append("...");
				break;
			}
			buf.append(argumentValues[i]);
		}
		return promptVar + " = " + STEP_NAME + " " + generatorType + " (" + buf + ")";
	}

// ======================================================================
// INSTANCE METHODS
// ======================================================================
	private int validateGeneratorTypeAndConstructorType(String genType, String ctorName)
	{
		if (genType.equals(""))
			return GEN_TYPE_NOT_DEFINED;

		String[] genTypes = GeneratedPrompt.getGenerators();

		boolean valid = false;
		for (int i=0; i<genTypes.length; i++)
		{
			if (genType.equals(genTypes[i]))
			{
				valid = true;
				break;
			}
		}

		if (!valid)
			return GEN_TYPE_NOT_EXIST;

		if (ctorName.equals(""))
			return CONSTRUCTOR_NOT_DEFINED;

		if (GeneratedPrompt.getConstructor(generatorType, ctorName) == null)
			return CONSTRUCTOR_NOT_EXIST;

		return 0;
	}


	/**
	 * Maps the constructor names "object" and "object.tts" to "default" and "default.tts", and it
	 * is applied only when reading version 1 and 2 streams.
	 */
	private String convertConstructorName(String name)
	{
		if (name.equals("object"))
			return "default";
        else if (name.equals("object.tts"))
            return "default.tts";
		else
			return name;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		// The version long is read first, matching writeObject, and selects which reader consumes
		// the rest of the stream.
		long objectVersion = in.readLong();
		if(objectVersion == this.getVersionID())
		{
			this.readObjectCurrentVersion(in);
		}
		else
		{
			this.readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	/**
	 * Writes only the version followed by this class's five fields, without calling
	 * defaultWriteObject.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.writeLong(this.getVersionID());
		writeObjectCurrentVersion(out);
	}

	public long getVersionID()
	{
		// Must be kept in step with the case labels in readObjectIncompatibleVersion.
		return CURRENT_VERSION;
	}

	/**
	 * The read order must match writeObjectCurrentVersion exactly.
	 */
	private void readObjectCurrentVersion( ObjectInputStream stream ) throws IOException, ClassNotFoundException
	{
		promptVar = (TextExpression) stream.readObject();
		generatorType = (String) stream.readObject();
		generatorConstructorName = (String) stream.readObject();
		overrideLocaleExpression = (TextExpression) stream.readObject();
		argumentValues = (TextExpression[]) stream.readObject();
	}
	
	/**
	 * Version 2 stored the prompt variable as a String and the arguments as a Vector, and both are
	 * converted to expressions here.
	 */
	private void readObjectVersionTwo( ObjectInputStream stream ) throws IOException, ClassNotFoundException
	{
		setInputVariableName( (String) stream.readObject() );
		generatorType = (String) stream.readObject();
		generatorConstructorName = convertConstructorName((String) stream.readObject());
		overrideLocaleExpression = (TextExpression) stream.readObject();
		setArgumentValues( (Vector) stream.readObject() );
	}

	/**
	 * Version 1 stored the override locale as a Locale after the arguments, and it is turned into
	 * expression text through Expression.stringOf, with null becoming an empty expression.
	 */
	private void readObjectVersionOne( ObjectInputStream stream ) throws IOException, ClassNotFoundException
	{
		setInputVariableName( (String) stream.readObject() );
		generatorType = (String) stream.readObject();
		generatorConstructorName = convertConstructorName((String) stream.readObject());
		setArgumentValues( (Vector) stream.readObject() );
		Locale overrideLocale = (Locale) stream.readObject();
		if (overrideLocale != null)
    		this.overrideLocaleExpression = new TextExpression(Expression.stringOf(overrideLocale));
    	else
    		this.overrideLocaleExpression = new TextExpression("");
	}




	private void writeObjectCurrentVersion( ObjectOutputStream stream ) throws IOException
	{
		stream.writeObject( promptVar );
		stream.writeObject( generatorType );
		stream.writeObject( generatorConstructorName );
		stream.writeObject(overrideLocaleExpression);
		stream.writeObject( argumentValues );
	}

	private void readObjectIncompatibleVersion( long versionID, ObjectInputStream stream ) throws IOException, ClassNotFoundException
	{
		switch( (int) versionID )
		{
			case 1:
			{
				readObjectVersionOne( stream );
				break;
			}
				
			case 2:
				readObjectVersionTwo( stream );
				break;
				
			// Version 3 is read by readObjectCurrentVersion; any unknown version, for example from
			// a newer release, cannot be read and is refused.
			case 3:
			default:
				throw new java.io.InvalidClassException(getClass().getName(), "unknown version " + versionID);
		}
	}




}
