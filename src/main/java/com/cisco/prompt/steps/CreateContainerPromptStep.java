/*
 * A workflow step builds a prompt container (concatenated, escalating or weighted random) from a
 * list of prompt expressions and assigns it to a prompt variable. compile parses each expression
 * and records every failure in a report. preprocess creates the log and prepares each expression
 * against the workflow's context definition. execute then evaluates the expressions for a task,
 * applies an optional locale and assigns the container. execute uses psLog, which only preprocess
 * sets, so preprocess must run first. Serialization writes a version number ahead of the fields,
 * and reading dispatches on that number to converters for versions one to three.
 */
package com.cisco.prompt.steps;

import com.cisco.expression.Expression;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionEncoder;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.IntegerExpressionVetoer;
import com.cisco.expression.Modifiable;
import com.cisco.expression.ModifiableExpressionValidator;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.EscalatingPrompt;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContainer;
import com.cisco.prompt.RandomPrompt;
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

public class CreateContainerPromptStep extends CorePromptStep implements LogLevels {

    private static final long serialVersionUID = 2884703571592982216L;

	/**
	 * containerType is used as an index into CONTAINER_TYPES and CONTAINER_TYPES_OPER in
	 * getDescription, so it must stay within 0 to 2.
	 */
	static final int CONTAINER_TYPE_CONCATENATED = 0;
	static final int CONTAINER_TYPE_ESCALATING = 1;
	static final int CONTAINER_TYPE_RANDOM = 2;
	static final String[] CONTAINER_TYPES = { "Concatenation", "Escalation",
			"Randomization" };
	
	/**
	 * These are the separators shown between prompts in getDescription. Escalation and
	 * randomization both show " || ".
	 */
	static final String[] CONTAINER_TYPES_OPER = { " + ", " || ", " || " };
	
    

    /**
     * Each vetoer or validator is built on first request and then reused by every instance of this
     * step.
     */
    private static ExpressionVetoer intVetoer = null;
    private static ExpressionValidator intValidator = null;
    private static ExpressionValidator localeValidator = null;
    private static ExpressionValidator promptValidator = null;
    private static ExpressionValidator promptVarValidator = null;

	static ExpressionVetoer getIntVetoer() {
        if (intVetoer == null) {
            // This vetoer is attached only to weights created through setWeightList. Weights set
            // with setWeightExprs do not get it.
            intVetoer = new IntegerExpressionVetoer(0, 10, false);
        }
        return intVetoer;
    }

	static ExpressionValidator getIntValidator() {
        if (intValidator == null) {
            intValidator = new ExpressionValidator(Integer.class, false, false);
        }
        return intValidator;
    }

	static ExpressionValidator getLocaleValidator() {
        if (localeValidator == null) {
            localeValidator = new ExpressionValidator(Locale.class, false, true);
        }
        return localeValidator;
    }

	static ExpressionValidator getPromptValidator() {
        if (promptValidator == null) {
            promptValidator = new ExpressionValidator(new ExpressionEncoder(Playable.class));
        }
        return promptValidator;
    }

	static ExpressionValidator getPromptVarValidator() {
        if (promptVarValidator == null) {
            // The output variable needs a modifiable validator because execute assigns the built
            // container through the Modifiable result of promptVar.
            promptVarValidator = new ModifiableExpressionValidator(Playable.class);
        }
        return promptVarValidator;
    }

    static final String STEP_NAME = "Create Container Prompt";
    
    /**
     * This value is written ahead of the fields. A stream holding any other value is routed to
     * readObjectIncompatibleVersion.
     */
    private static final long CURRENT_VERSION = 4L;

    /**
     * The field is transient, so it is null after deserialization until preprocess sets it again.
     */
    private transient Log psLog;
    
    /**
     * A null value means there are no weights. Only the random type reads weights, one per prompt,
     * matched by index.
     */
    private TextExpression[] weightList = null;

    private TextExpression[] promptExpressions = new TextExpression[0];
    
    private TextExpression promptVar = new TextExpression("");

    protected TextExpression overrideLocaleExpression = new TextExpression(
            "");
    
    private int containerType = CONTAINER_TYPE_CONCATENATED;
    


    public CreateContainerPromptStep() {
        super();
        // There is one output point. execute either returns SUCCESSFUL_OUTPUT or throws.
        setNumberOfOutputPoints(1);
    }

    public void preprocess() throws WFPreprocessException {
        psLog = Log.getLog(Constants.TRACE_SUB_FACILITY_NAME);
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        // The extra null argument gives a second context, which is used only for the locale
        // expression, here as well as in compile and execute.
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);        

        // The count check runs before any expression is prepared, so a mismatched random step
        // fails before its expressions are touched.
        if (weightsMismatchPrompts()) {
            throw new WFPreprocessException(
                      "number of prompts and weights mismatch");
        }

        try {

            promptVar.preprocess(exprContext,getPromptVarValidator());
                        
            for (int i = 0; i < promptExpressions.length; i++) {
                promptExpressions[i].preprocess(exprContext, getPromptValidator());
            }
            
            if ( weightList != null ) {
                for (int i = 0; i < weightList.length; i++) {
                    weightList[i].preprocess(exprContext, getIntValidator());
                }
            }
                       
            overrideLocaleExpression.preprocess(exprContextWEO,
                    getLocaleValidator());
         
        } catch (Exception e) {
            // Any failure, including a validator rejection, is rethrown as a preprocess exception.
            // The message carries the step-name prefix and the original cause is kept.
            throw new WFPreprocessException("Create Container Prompt: " + e.getMessage(), e);
        }

    }

    /**
     * Unlike preprocess, compile does not stop at the first problem. Each bad expression adds its
     * own error to the report and checking continues.
     */
    public void compile(CompilationReport report) {
        WFContextDefinition context = getContainer().getContextDefinition();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
           

        try {
            promptVar.parse(exprContext,getPromptVarValidator());
        } catch (ExpressionException ee) {
            report.addCompileError("Create Container Prompt: Invalid prompt variable: "
                    + promptVar, ee, 1);
        }

        // A count mismatch is reported, but the prompts and weights are still parsed one by one
        // below.
        if (weightsMismatchPrompts()) {
            report.addCompileError("Create Container Prompt: Nnumber of prompts and weights mismatch", 1);
        } 

        for (int i = 0; i < promptExpressions.length; i++) {
            try {
                promptExpressions[i].parse(exprContext,getPromptValidator());
            } catch (ExpressionException ee) {
                report.addCompileError("Create Container Prompt: Invalid prompt: "
                        + promptExpressions[i], ee, 1);
            }
        }
        
        if ( weightList != null ) {
            for (int i = 0; i < weightList.length; i++) {
                try {
                    weightList[i].parse(exprContext, getIntValidator());
                } catch (ExpressionException ee) {
                    report.addCompileError("Create Container Prompt: Invalid weight: "
                            + weightList[i], ee, 1);
                }
            }
        }


        try {
            overrideLocaleExpression.parse(exprContextWEO, getLocaleValidator());
        } catch (ExpressionException ee) {
            report.addCompileError("Create Container PromptInvalid language: "
                    + overrideLocaleExpression, ee, 1);
        }

    }

    /**
     * The container is built by type, the optional locale is applied, and the container is
     * assigned to the variable named by promptVar in this task's context.
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException {
        WFContext context = task.getContext();
        ExpressionContext exprContext = new WFExpressionContext(context);
        ExpressionContext exprContextWEO = new WFExpressionContext(context, null);
        long taskID = task.getID();
        
        if (psLog.isEnabled(DEBUG)) {
            psLog.debug("Task: " + taskID +" Executing " + STEP_NAME +" Step");
        }
        
        Object o = null;
        
        if ( containerType == CONTAINER_TYPE_CONCATENATED ) {
            o = createConcatenatedPrompt(exprContext,taskID);
        } else if ( containerType == CONTAINER_TYPE_ESCALATING ) {
        	o = createEscalatingPrompt(exprContext,taskID);
        } else if ( containerType == CONTAINER_TYPE_RANDOM ) {
            o = createRandomPrompt(exprContext,taskID);
        }
        
        // A null locale leaves the container's own locale unchanged. The locale is set only when
        // the expression yields a value.
        Locale locale = (Locale) overrideLocaleExpression.evaluate(exprContextWEO);
        if ( locale != null ) {
            ((PromptContainer)o).setLocale(locale);
        }
        ((Modifiable) promptVar.getResult()).assign(o,exprContext);
                
        return SUCCESSFUL_OUTPUT;
        
    }
    
    /**
     * Each prompt is evaluated and added in list order. An empty prompt list yields an empty
     * concatenation.
     */
    private ConcatenatedPrompt createConcatenatedPrompt(ExpressionContext exprContext, long taskID)
    				throws WFExecutionException {
        ConcatenatedPrompt cp = new ConcatenatedPrompt();
        
        for (int i = 0; i < promptExpressions.length; i++) {
            cp.add((Playable)promptExpressions[i].evaluate(exprContext));
        }
        return cp;
    
    }
    
    /**
     * Prompts are added in list order, the same way as for a concatenation, and only the container
     * class differs.
     */
    private EscalatingPrompt createEscalatingPrompt(ExpressionContext exprContext, long taskID)
	throws WFExecutionException {
			EscalatingPrompt ep = new EscalatingPrompt();
			
			for (int i = 0; i < promptExpressions.length; i++) {
				ep.add((Playable)promptExpressions[i].evaluate(exprContext));
			}
	return ep;

}
    
    /**
     * True for a random container whose prompts and weights do not pair one to one (a missing
     * weight list counts as no weights); preprocess refuses it and compile reports it.
     */
    private boolean weightsMismatchPrompts() {
        // For example, a random container with three prompts and a null weight list compares 3
        // with 0 and reports a mismatch. Concatenated and escalating containers never mismatch,
        // whatever their weights.
        return containerType == CONTAINER_TYPE_RANDOM
                && promptExpressions.length != (weightList == null ? 0 : weightList.length);
    }

    private RandomPrompt createRandomPrompt(ExpressionContext exprContext, long taskID )
    				throws WFExecutionException {
        
        // Reading weightList[i] for each prompt depends on the count check in preprocess, which
        // ensures there is one weight per prompt.
        RandomPrompt rp = new RandomPrompt();
        
        for (int i = 0; i < promptExpressions.length; i++) {

            /*
             * If somehow we get null for the weight
             * just add it to the random prompt with 
             * a zero weight.
             */
            Number weight = (Number) weightList[i].evaluate(exprContext);
            if(weight == null) {
                rp.add((Playable)promptExpressions[i].evaluate(exprContext),0.0F);
            } else {
                // Each weight is divided by ten before it is stored. For example, a weight of 7
                // becomes 0.7F and a weight of 10 becomes 1.0F.
                rp.add((Playable)promptExpressions[i].evaluate(exprContext),(weight.floatValue() / 10.0F));
            }
        }
        return rp;
    }   
     
    
    public String getDescription() {
        // With no output variable set, the step shows the superclass description.
        if ( promptVar.isEmpty()) {
            return super.getDescription();
        }
            
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < promptExpressions.length; i++) {
            // At most two prompts are listed. Tracing a, b, c, d as a concatenation gives i=0 "a",
            // i=1 " + b", i=2 " + ..." and then the loop breaks, so the text is "v = Create
            // Container Prompt Concatenation (a + b + ...)".
            if ( i>0) buf.append(CONTAINER_TYPES_OPER[containerType]);
            if ( i >= 2 ) {
                buf.append("..."); break;
            }
            buf.append(promptExpressions[i]);
            // Weights are shown only for the random type and only where a weight exists at that
            // index, so a short or null weight list does not fail here.
            if ( containerType == CONTAINER_TYPE_RANDOM && weightList != null && i < weightList.length ) {
                buf.append(" % ").append(weightList[i]);
            }
            
        }
        return promptVar + " = " + STEP_NAME + " " + CONTAINER_TYPES[containerType] + " (" + buf + ")";
    }
    
    public void setOutputVarName(String varName) {
        // A null name becomes an empty expression, which also makes getDescription fall back to
        // the superclass text.
        if ( varName != null) {
            promptVar = new TextExpression(varName);
        }
        else {
            promptVar = new TextExpression("");
        }
    }


    public void setPromptVar(TextExpression var) {
        this.promptVar = var;
    }

    public TextExpression getPromptVar() {
        return promptVar;
    }

    public void setPromptExpressions(TextExpression[] expression) {
        promptExpressions = expression;
    }

    public TextExpression[] getPromptExpressions() {
        return promptExpressions;
    }

    /**
     * A null array clears the weights. Otherwise each Integer becomes a text expression through
     * Expression.stringOf, a null entry becomes an empty expression, and every entry gets the
     * shared integer vetoer.
     */
    public void setWeightList(Integer[] weights) {
        if (weights == null){
            weightList = null;
        }else {
            weightList = new TextExpression[weights.length];
            for (int i = 0; i < weightList.length; i++) {
                if ( weights[i] == null ) {
                    weightList[i] = new TextExpression("");
                }
                else {
                    weightList[i] = new TextExpression(Expression
                            .stringOf(weights[i]));
                }               
                weightList[i].addVetoer(getIntVetoer());
            }
        }

    }
    
    /**
     * The array is stored as given, without adding the vetoer that setWeightList attaches.
     */
    public void setWeightExprs(TextExpression[] expression) {
        weightList = expression;
    }

    public TextExpression[] getWeightExprs() {
        return weightList;
    }

    public void setOverrideLocaleExpr(TextExpression expression) {
        overrideLocaleExpression = expression;
    }

    public TextExpression getOverrideLocaleExpr() {
        return overrideLocaleExpression;
    }
    
    /**
     * The value is not checked here, so callers must pass one of the three CONTAINER_TYPE
     * constants.
     */
    public void setContainerType(int type) {
        containerType = type;
    }
    
    public int getContainerType() {
        return containerType;
    }
    
    // Versioning

    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException,
            ClassNotFoundException {
        // The version number is read first. Only the current version uses the current layout, and
        // every other value goes to the legacy dispatcher.
        long objectVersion = in.readLong();
        if (objectVersion == getVersionID()) readObjectCurrentVersion(in);
        else readObjectIncompatibleVersion(objectVersion, in);
    }

    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        // The version must be written before the fields so that readObject can choose a reader.
        out.writeLong(getVersionID());
        writeObjectCurrentVersion(out);
    }

    private long getVersionID() {
        return CURRENT_VERSION;
    }


    private void readObjectCurrentVersion(java.io.ObjectInputStream stream)
            throws java.io.IOException, ClassNotFoundException {
        // Fields are read in the exact order writeObjectCurrentVersion writes them. Changing
        // either method requires changing the other.
        promptVar = (TextExpression) stream.readObject();
        weightList = (TextExpression[]) stream.readObject();
        promptExpressions = (TextExpression[]) stream.readObject();
        overrideLocaleExpression = (TextExpression) stream.readObject();
        containerType =  stream.readInt();
       
    }
    
    /**
     * The field layout matches the current version, but each prompt expression is reset after
     * reading, which the current-version reader does not do.
     */
    private void readObjectVersionThree(java.io.ObjectInputStream stream)
	            throws java.io.IOException, ClassNotFoundException {
    	
    	promptVar = (TextExpression) stream.readObject();
		weightList = (TextExpression[]) stream.readObject();
		promptExpressions = (TextExpression[]) stream.readObject();
		overrideLocaleExpression = (TextExpression) stream
				.readObject();
		containerType = stream.readInt();
	
		for (int i = 0; i < promptExpressions.length; i++) {
			promptExpressions[i].reset();
		}
	}

    /**
     * Version two stored the output variable as a String and the weights as Integer[]. The setters
     * convert them, so the weights gain the vetoer. A null prompt array or a null locale is
     * replaced with an empty value.
     */
    private void readObjectVersionTwo(java.io.ObjectInputStream stream)
            throws java.io.IOException, ClassNotFoundException {
        setOutputVarName(
                (String) stream.readObject());

        setWeightList((Integer[]) stream.readObject());
        
        promptExpressions = (TextExpression[]) stream.readObject();
        
        if (promptExpressions == null ) {
            promptExpressions = new TextExpression[0];
        }

        overrideLocaleExpression = (TextExpression) stream
                .readObject();
        
        if (overrideLocaleExpression == null ) {
            overrideLocaleExpression = new TextExpression("");
        }
               
        containerType = stream.readInt();

        for (int i = 0; i < promptExpressions.length; i++) {
            promptExpressions[i].reset();
        }
    }

    /**
     * Version 1 stored plain values (output variable name, weights,
     * prompt formulas and locale); they are converted to expressions here.
     */
    private void readObjectVersionOne(java.io.ObjectInputStream stream)
            throws java.io.IOException, ClassNotFoundException {

        setOutputVarName((String) stream
                .readObject());

        setWeightList((Integer[]) stream.readObject());

        String[] promptFormulas = (String[]) stream.readObject();

        // The stored Locale is turned into expression text through Expression.stringOf, and a null
        // Locale gives an empty expression.
        Locale overrideLanguage = (Locale) stream.readObject();
        
        containerType = stream.readInt();
                        
        // If the stream holds no formulas, promptExpressions becomes an empty array.
        if (promptFormulas != null) {
            promptExpressions = new TextExpression[promptFormulas.length];
            for (int i = 0; i < promptFormulas.length; i++) {
                String p = promptFormulas[i];
                // A null formula becomes an empty expression, so every array slot holds a
                // TextExpression.
                if (p == null) {
                    p = "";
                }
                promptExpressions[i] = new TextExpression(p);
            }
        } else {
            promptExpressions = new TextExpression[0];
        }

        if (overrideLanguage != null) {
            overrideLocaleExpression = new TextExpression(Expression.stringOf(overrideLanguage));
        } else {
            overrideLocaleExpression = new TextExpression("");
        }

    }

    /**
     * This is the order in which readObjectCurrentVersion and readObjectVersionThree read the
     * fields back.
     */
    private void writeObjectCurrentVersion(ObjectOutputStream stream) throws IOException {
        stream.writeObject(promptVar );
        stream.writeObject(weightList);
        stream.writeObject(promptExpressions);
        stream.writeObject(overrideLocaleExpression);
        stream.writeInt(containerType);         
    }

    /**
     * An unknown version, for example from a newer release, cannot be read and is refused.
     */
    private void readObjectIncompatibleVersion(long versionID, ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        // The current version is handled in readObject, so only versions one to three reach the
        // readers here.
        switch ((int) versionID) {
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
