/*
 * Defines a workflow step that builds a LocalePrompt, adding the prompt at each index together
 * with the locale at the same index, and assigns it to a prompt variable. preprocess and compile
 * check that the two expression lists have the same length and parse every expression. compile
 * records every problem in the report rather than stopping at the first. execute depends on
 * preprocess having run first, since that is where psLog is assigned. Serialization writes a
 * version number followed by three fields, and the readers convert older layouts into the current
 * fields.
 */
package com.cisco.prompt.steps;

import com.cisco.expression.ConstantExpressionValidator;
import com.cisco.expression.Expression;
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
import com.cisco.prompt.LocalePrompt;
import com.cisco.prompt.Playable;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * Create Language Prompt step.
 */
public class CreateLanguagePromptStep 
			extends CorePromptStep 
			implements LogLevels {
	static final long serialVersionUID = 7132537768383879623L;

	/**
	 * The validators are static and created on first request, so all instances share them.
	 */
	private static ExpressionValidator localeValidator = null;
	private static ExpressionValidator promptValidator = null;
	private static ExpressionValidator promptVarValidator = null;
	/** Name of the Create Language Prompt step */
	static final String  STEP_NAME = "Create Language Prompt";
	/**
	 * Written first on every stream, and compared by readObject to choose a reader.
	 */
	private static final long CURRENT_VERSION = 4L;
		
	static ExpressionValidator getLocaleValidator() {
		if (localeValidator == null)
			localeValidator = 
					new ConstantExpressionValidator(Locale.class);
		return localeValidator;
	}
	
	static ExpressionValidator getPromptValidator() {
		if (promptValidator == null)
			promptValidator = 
				new ExpressionValidator(
					new ExpressionEncoder(Playable.class)
				);
		return promptValidator;
	}
	
	static ExpressionValidator getPromptVarValidator() {
		if (promptVarValidator == null)
			promptVarValidator = 
				new ModifiableExpressionValidator(Playable.class);
		return promptVarValidator;
	}
	
	/**
	 * Parallel arrays: the entry at index i in localeExprs is the language for the entry at index
	 * i in promptExprs.
	 */
	private TextExpression[] localeExprs = new TextExpression[0];
	private TextExpression[] promptExprs = new TextExpression[0];
	private TextExpression promptVar = new TextExpression("");
	
	/**
	 * Transient, so it is null after deserialization until preprocess assigns it.
	 */
	private transient Log psLog;

	public CreateLanguagePromptStep() {
		setNumberOfOutputPoints(1);
	}

	public void preprocess() throws WFPreprocessException {
		psLog = Log.getLog(Constants.TRACE_SUB_FACILITY_NAME);
		
		ExpressionContext exprContext = 
				new WFExpressionContext(getContainer().getContextDefinition());
		
		// Checked before parsing, because createLocalePrompt indexes localeExprs by the prompt
		// count.
		if (promptExprs.length != localeExprs.length)
			throw new WFPreprocessException("number of option prompts and languages mismatch");

		try {
			promptVar.preprocess(exprContext, getPromptVarValidator());
			for (int i = 0; i < promptExprs.length; i++)
				promptExprs[i].preprocess(exprContext, getPromptValidator());
			for (int i = 0; i < localeExprs.length; i++)
				localeExprs[i].preprocess(exprContext, getLocaleValidator());
		} catch (Exception e) {
			// Any parse failure is rewrapped with the step name prepended to its message.
			throw new WFPreprocessException(STEP_NAME + ": " + e.getMessage(), e);
		}
	}
	
	/**
	 * Unlike preprocess, this records a compile error for each bad expression and for a length
	 * mismatch, and keeps going.
	 */
	public void compile(CompilationReport report) {
		ExpressionContext exprContext = 
				new WFExpressionContext(getContainer().getContextDefinition());
		
		try {
			promptVar.parse(exprContext, getPromptVarValidator());
		} catch (ExpressionException ee) {
			report.addCompileError(STEP_NAME + ": Invalid prompt variable: " + promptVar, ee, 1);
		}
		if (promptExprs.length != localeExprs.length) {
			report.addCompileError(STEP_NAME + ": Number of option prompts and languages mismatch", 1);
		}
		for (int i = 0; i < promptExprs.length; i++) {
			try {
				promptExprs[i].parse(exprContext, getPromptValidator());
			} catch (ExpressionException e) {
				report.addCompileError(STEP_NAME + ": Invalid prompt: " + promptExprs[i], e, 1);
			}
		}
		for (int i = 0; i < localeExprs.length; i++) {
			try {
				localeExprs[i].parse(exprContext, getLocaleValidator());
			} catch (ExpressionException e) {
				report.addCompileError(STEP_NAME + ": Invalid language: " + localeExprs[i], e, 1);
			}
		}
	}
	
	public int execute(WFWorkflowTask task) throws WFExecutionException {
		WFContext context = task.getContext();
		ExpressionContext exprContext = new WFExpressionContext(context);
        long taskID = task.getID();
		if (psLog.isEnabled(DEBUG)) {
			psLog.debug("Task:"+taskID+" Executing Create Language Prompt Step");		
		}
		// Calls getResult on promptVar, which the validator used in preprocess and compile
		// requires to be modifiable.
		LocalePrompt lp = createLocalePrompt(exprContext, taskID);
		
		((Modifiable)promptVar.getResult()).assign(lp, exprContext);

		// The step has one output point, set in the constructor, and always leaves through it when
		// no exception is thrown.
		return SUCCESSFUL_OUTPUT;
	}
	
	/**
	 * A locale expression that evaluates to null becomes an empty Locale, so every prompt is still
	 * added.
	 */
	private LocalePrompt createLocalePrompt(ExpressionContext exprContext, long taskID) 
			throws WFExecutionException {
		LocalePrompt lp = new LocalePrompt();
		for (int i = 0; i < promptExprs.length; i++) {
			Locale l = (Locale)localeExprs[i].evaluate(exprContext);
			if (l == null)
				l = new Locale("", "");
			lp.add((Playable)promptExprs[i].evaluate(exprContext), l);
		}
		return lp;
	}
	
	/**
	 * Falls back to the superclass description until a prompt variable is set. It shows at most
	 * two pairs; with three pairs the loop appends pair 0, then ", " and pair 1, then ", ..." and
	 * stops. The result is "v = Create Language Prompt(l0: p0, l1: p1, ...)".
	 */
	public String getDescription() {
		if (promptVar.isEmpty())
			return super.getDescription();
			
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < promptExprs.length; i++) {
			if (i > 0)
				buf.append(", ");
			if (i >= 2) {
				buf.append("...");
				break;
			}
			buf.append(localeExprs[i]).append(": ").append(promptExprs[i]);
		}
		return promptVar + " = " + STEP_NAME + "(" + buf + ")";
	}
	
	/**
	 * A null name becomes an empty expression, so promptVar is never null after this call.
	 */
	public void setOutputVarName(String varName) {
		if (varName != null)
			promptVar = new TextExpression(varName);
		else
			promptVar = new TextExpression("");
	}
	
	public void setPromptVar(TextExpression var) {
		promptVar = var;
	}
	
	public TextExpression getPromptVar() {
		return promptVar;
	}
	
	public void setPromptExpressions(TextExpression[] expressions) {
		promptExprs = expressions;
	}
	
	public TextExpression[] getPromptExpressions() {
		return promptExprs;
	}
	
	/**
	 * Turns each Locale into a constant expression text. A null entry becomes an empty Locale, and
	 * a null array becomes an empty list.
	 */
	public void setLocales(Locale[] locales) {
		if (locales == null) {
			localeExprs = new TextExpression[0];
			return;
		}
		localeExprs = new TextExpression[locales.length];
		for (int i = 0; i < localeExprs.length; i++) {
			Locale l = locales[i];
			if (l == null)
				l = new Locale("", "");
			localeExprs[i] = new TextExpression(Expression.stringOf(l));
		}
	}
	
	public void setLocaleExprs(TextExpression[] expressions) {
		localeExprs = expressions;
	}
	
	public TextExpression[] getLocaleExprs() {
		return localeExprs;
	}
	
	/**
	 * Every stream starts with a version long. Version 4 reads expressions directly, 1 to 3 are
	 * converted, and any other version, for example from a newer release, is refused.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		// Must be read before anything else, because writeObject writes it first.
		long objectVersion = in.readLong();
		if (objectVersion == getVersionID()) {
			readObjectCurrentVersion(in);
		} else {
			readObjectIncompatibleVersion(objectVersion, in);
		}
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException {
		out.writeLong(getVersionID());
		writeObjectCurrentVersion(out);
	}
	
	/**
	 * Must match the layout written by writeObjectCurrentVersion; when that changes, raise
	 * CURRENT_VERSION and add a reader for the old layout.
	 */
	private long getVersionID() {
		return CURRENT_VERSION;
	}	
	
	/**
	 * Reads the fields in the same order as writeObjectCurrentVersion writes them.
	 */
	private void readObjectCurrentVersion(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		promptVar = (TextExpression)stream.readObject();
		promptExprs = (TextExpression[])stream.readObject();
		localeExprs = (TextExpression[])stream.readObject();
	}

	/**
	 * Version 3 has the current layout; the only extra step is resetting each prompt expression
	 * after reading.
	 */
	private void readObjectVersionThree(ObjectInputStream stream)
		throws IOException, ClassNotFoundException {
		promptVar = (TextExpression)stream.readObject();
		promptExprs = (TextExpression[])stream.readObject();
		localeExprs = (TextExpression[])stream.readObject();
		for (int i = 0; i < promptExprs.length; i++)
			promptExprs[i].reset();
	}

	/**
	 * Version 2 stored the variable as a String and the languages as Locale[]. A null prompt array
	 * is replaced by one empty prompt per language, keeping the two lists the same length.
	 */
	private void readObjectVersionTwo(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		setOutputVarName((String)stream.readObject());
		promptExprs = (TextExpression[])stream.readObject();
		setLocales((Locale[])stream.readObject());
		if (promptExprs == null) {
			promptExprs = new TextExpression[localeExprs.length];
			for (int i = 0; i < promptExprs.length; i++)
				promptExprs[i] = new TextExpression("");
		}
		else
			for (int i = 0; i < promptExprs.length; i++)
				promptExprs[i].reset();
	}

	/**
	 * Version 1 stored prompts as strings. Null entries become empty expressions, and a null array
	 * becomes one empty prompt per language.
	 */
	private void readObjectVersionOne(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		setOutputVarName((String)stream.readObject());
		String[] promptFormulas = (String[])stream.readObject();
		setLocales((Locale[])stream.readObject());
		if (promptFormulas != null) {
			promptExprs = new TextExpression[promptFormulas.length];
			for (int i = 0; i < promptFormulas.length; i++) {
				String p = promptFormulas[i];
				if (p == null)
					p = "";
				promptExprs[i] = new TextExpression(p);
			}
		}
		else {
			promptExprs = new TextExpression[localeExprs.length];
			for (int i = 0; i < promptExprs.length; i++)
				promptExprs[i] = new TextExpression("");
		}
	}
	
	private void writeObjectCurrentVersion(ObjectOutputStream stream)
			throws IOException {
		stream.writeObject(promptVar);
		stream.writeObject(promptExprs);
		stream.writeObject(localeExprs);
	}

	private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		// The version is narrowed to int for the switch; anything other than 1, 2 or 3 fails
		// deserialization.
		switch ((int)versionID) {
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
}
