package com.cisco.prompt.steps;

import com.cisco.doc.Document;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionException;
import com.cisco.expression.ExpressionValidator;
import com.cisco.expression.ExpressionVetoer;
import com.cisco.expression.StringLengthExpressionVetoer;
import com.cisco.expression.TextExpression;
import com.cisco.expression.WFExpressionContext;
import com.cisco.file.File;
import com.cisco.file.FileExistException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.prompt.UserPrompt;
import com.cisco.user.User;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFPreprocessException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.WFVariableOutputsEvent;
import com.cisco.wfapi.step.WFVariableOutputsListener;
import com.cisco.wfapi.step.WFVariableOutputsStep;
import com.cisco.wfapi.step.WFVariableOutputsStepHelper;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Upload Prompt Step is a processing step that uploads a document as a prompt.
 * This step allows the user to add a new Prompt with proper output values. 
 * 
 * The properties of this step include 
 * <ul>
 *    <li> Language  - The name of locale this prompt applies to </li>
 *    <li> Name      - The target file name on the Prompt Server </li>
 *    <li> Document - The document to add to prompt </li>
 *    <li> User     - The user account that "owns" the files.     </li> 
 *    <li> Overwrite - whether an existing prompt is overwritten </li>
 * </ul>
 * 
 * 
 * 
 * @class
 * @exclude
 */
public class UploadPromptStep
    extends CorePromptStep
    implements Mnemonics, Constants, LogLevels, WFVariableOutputsStep
{
    /**
     * Kept fixed because the custom readObject and writeObject depend on a stable class identity
     * across builds.
     */
    static final long serialVersionUID = -195086520763810993L;

    // step expression validators
    /** language expression validator */
    private static ExpressionValidator langValidator = null;

    /** name expression validator */
    private static ExpressionValidator nameValidator = null;

    /** document expression validator */
    private static ExpressionValidator docValidator = null;

    /** user expression validator */
    private static ExpressionValidator userValidator = null;

    /** backwards copmatible vetoer */
    private static ExpressionVetoer nameVetoer = null;

    /** step name that will be displayed */
    static final String STEP_NAME = "Upload Prompt";

    /** Successfully uploading the Prompt */
    static final String STEP_CONNECTION_0 = "Successful";

    /** Failed to upload the prompt or any other errors */
    static final String STEP_CONNECTION_1 = "Unsuccessful";

    /** When the prompt already exists in the voice library */
    static final String STEP_CONNECTION_2 = "Exist";

    /** Constants used to determine the needed output gate
     * for each possible result of the step.
     */
    static final int STEP_CONNECTION_SUCCESSFUL = 0;
    /**
     * Gate indexes are positional: 0 and 1 always exist, and 2 exists only while isOverwrite is
     * false.
     */
    static final int STEP_CONNECTION_UNSUCCESSFUL = 1;
    static final int STEP_CONNECTION_EXIST = 2;

    /**
     * Rejects a zero-length name; the constructor and readObjectVersionOne attach it to nameExpr.
     */
    static ExpressionVetoer getNameVetoer()
    {
        if (nameVetoer == null)
            nameVetoer = new StringLengthExpressionVetoer(1, Integer.MAX_VALUE);
        return nameVetoer;
    }

    /**
     * The validators are created lazily and shared by every step and by the customizer panels; the
     * null check is not synchronized.
     */
    static ExpressionValidator getLangValidator()
    {
        if (langValidator == null)
            langValidator = new ExpressionValidator(Locale.class, false, false);
        return langValidator;
    }

    static ExpressionValidator getNameValidator()
    {
        if (nameValidator == null)
            nameValidator =
                new ExpressionValidator(String.class, false, false);
        return nameValidator;
    }

    static ExpressionValidator getDocValidator()
    {
        if (docValidator == null)
            docValidator =
                new ExpressionValidator(Document.class, false, false);
        return docValidator;
    }

    static ExpressionValidator getUserValidator()
    {
        if (userValidator == null)
            userValidator = new ExpressionValidator(User.class, false, false);
        return userValidator;
    }
    /** expression containing the locale */
    private TextExpression localeExpr = new TextExpression("");
    /** The default locale string for the server */
    static final String DEFAULT_LOCALE = "default";

    /** expression containing the name of the prompt file */
    private TextExpression nameExpr = new TextExpression("");

    /** expression containing the document */
    private TextExpression documentExpr = new TextExpression("");

    /** expression containing the user */
    private TextExpression userExpr = new TextExpression("");

    /** whether an existing prompt is overwritten */
    private boolean isOverwrite = true;

    private static final int CURRENT_VERSION = 2;

    protected transient Log mcLog;

    /**
     * isOverwrite is always true at this point, so a new step starts with two gates; the else
     * branch runs only through setOutputData.
     */
    public UploadPromptStep()
    {
        super();

        if (isOverwrite)
        {
            //default no. of outputs is 2
            setNumberOfOutputPoints(2);
            setOutputLabelAt(STEP_CONNECTION_SUCCESSFUL, STEP_CONNECTION_0);
            setOutputLabelAt(
                STEP_CONNECTION_UNSUCCESSFUL,
                STEP_CONNECTION_1);
        }
        else
        {
            //no. of outputs is 3, for overwrite flag to be false
            setNumberOfOutputPoints(3);
            setOutputLabelAt(STEP_CONNECTION_SUCCESSFUL, STEP_CONNECTION_0);
            setOutputLabelAt(
                STEP_CONNECTION_UNSUCCESSFUL,
                STEP_CONNECTION_1);
            setOutputLabelAt(STEP_CONNECTION_EXIST, STEP_CONNECTION_2);

        }

        //add vetoer for compatibility with old format
        nameExpr.addVetoer(getNameVetoer());
    }

    /**
     * Runs before execute and sets mcLog, which execute uses without a null check; every
     * expression has to be preprocessed against the container context first.
     */
    public void preprocess() throws WFPreprocessException
    {
        mcLog = Log.getLog(TRACE_SUB_FACILITY_NAME);

        ExpressionContext exprContext =
            new WFExpressionContext(container.getContextDefinition());
        try
        {
            localeExpr.preprocess(exprContext, getLangValidator());
            nameExpr.preprocess(exprContext, getNameValidator());
            documentExpr.preprocess(exprContext, getDocValidator());
            userExpr.preprocess(exprContext, getUserValidator());
        }
        catch (Exception e)
        {
            // this should not happen
            throw new WFPreprocessException(e.getMessage(), e);
        }
    }

    /**
     * Expressions must be parsed and checked at compile time.
     * When we reach this point, chances are that the new container has been updated.
     * Otherwise, the invalid expressions, etc. should have already been flagged.
     * Do validation so that the user won't waste time on the run.
     */
    public void compile(CompilationReport report)
    {
        // Each expression is parsed on its own, so a single compile pass reports every bad field
        // at once rather than stopping at the first.
        ExpressionContext exprContext =
            new WFExpressionContext(getContainer().getContextDefinition());
        try
        {
            localeExpr.parse(exprContext, getLangValidator());
        }
        catch (ExpressionException ee)
        {
            report.addCompileError(
                STEP_NAME + ": Invalid language: " + localeExpr,
                ee,
                1);
        }
        try
        {
            nameExpr.parse(exprContext, getNameValidator());
        }
        catch (ExpressionException ee)
        {
            report.addCompileError(
                STEP_NAME + ": Invalid name: " + nameExpr,
                ee,
                1);
        }

        try
        {
            documentExpr.parse(exprContext, getDocValidator());
        }
        catch (ExpressionException ee)
        {
            report.addCompileError(
                STEP_NAME + ": Invalid document: " + documentExpr,
                ee,
                1);
        }

        try
        {
            userExpr.parse(exprContext, getUserValidator());
        }
        catch (ExpressionException ee)
        {
            report.addCompileError(
                STEP_NAME + ": Invalid user: " + userExpr,
                ee,
                1);
        }
    }

    /**
     * Handles the primary feature of this step: uploading prompts to
     * the selected prompt server.
     *
     * @param       task processing step execution parameter
     * @return      integer index of the output gate
     */
    public int execute(WFWorkflowTask task) throws WFExecutionException
    {
        ExpressionContext exprContext =
            new WFExpressionContext(task.getContext());
        if (mcLog.isEnabled(DEBUG))
            mcLog.debug(
                "Task: "
                    + task.getID()
                    + " Execution of "
                    + STEP_NAME
                    + " step started.");

        String localeDisplayString = DEFAULT_LOCALE;
        // A null or empty locale falls back to "default". A language-only locale gives
        // "fr", a country-only one gives "US", and both together give "fr_FR".
        Locale locale = (Locale) localeExpr.evaluate(exprContext);

        if (locale != null && !(locale.getLanguage() + locale.getCountry()).equals(""))
        {
            if (locale.getLanguage().equals("")
                || locale.getCountry().equals(""))
            {
                if (locale.getLanguage().equals(""))
                    localeDisplayString = locale.getCountry();
                else if (locale.getCountry().equals(""))
                    localeDisplayString = locale.getLanguage();
            }
            else
                localeDisplayString =
                    locale.getLanguage() + "_" + locale.getCountry();
        }
        else
            localeDisplayString = DEFAULT_LOCALE;

        // the name of the prompt file
        String name = (String) nameExpr.evaluate(exprContext);
        // Names containing these characters, or *, ? or |, are rejected; a null name, or one that
        // is empty or only spaces, is rejected as well.
        Pattern pattern = Pattern.compile("&|%|:|<|>|'|\"");
        // Uses an empty string when name is null so the matcher can still be built; the null test
        // below then rejects it.
        Matcher matcher = pattern.matcher(name == null ? "" : name);
        if (name == null
            || name.trim().equals("")
            || name.contains("*")
            || name.contains("?")
            || name.contains("|")
            || matcher.find())
        {
            if (mcLog.isEnabled(DEBUG))
                mcLog.debug(
                    "Task: "
                        + task.getID()
                        + ", "
                        + STEP_NAME
                        + ": name is invalid");
            return STEP_CONNECTION_UNSUCCESSFUL;
        }
        // convert "/" to "\"

        name = name.trim().replace('/', '\\');
        Object obj = documentExpr.evaluate(exprContext);
        if (obj == null) {
            if (mcLog.isEnabled(DEBUG))
                mcLog.debug(
                    "Task: "
                        + task.getID()
                        + ", "
                        + STEP_NAME
                        + ": document is invalid");
            return STEP_CONNECTION_UNSUCCESSFUL;
        }
        Document document = (Document)obj;
        User user = (User) userExpr.evaluate(exprContext);
        if (user == null)
        {
            if (mcLog.isEnabled(LogLevels.DEBUG))
                mcLog.debug(
                    "Task: "
                        + task.getID()
                        + ", "
                        + STEP_NAME
                        + ": user is invalid");
            return STEP_CONNECTION_UNSUCCESSFUL;
        }
        try
        {
                  
            // The target path is the locale folder under the user prompt area, for example
            // "\fr_FR" with the name "greeting.wav". When isOverwrite is false an existing file
            // raises FileExistException.
            new File(
                UserPrompt.class,
                '\\' + localeDisplayString,
                name).getController(user).upload(document, isOverwrite);                    
           
             return STEP_CONNECTION_SUCCESSFUL;
        }
        catch (FileExistException e)
        {
            // FileExistException is caught before IOException so that it leads to gate 2, the
            // Exist gate.
            if (mcLog.isEnabled(DEBUG))
                mcLog.debug(EXECUTE_UPLOAD_PROMPT_STEP, new Object[] { Long.valueOf(
                    task.getID()), e });
            return STEP_CONNECTION_EXIST;
        }
        catch (IOException ioe)
        {
            if (mcLog.isEnabled(DEBUG))
                mcLog.debug(EXECUTE_UPLOAD_PROMPT_STEP, new Object[] { Long.valueOf(
                    task.getID()), ioe });
            return STEP_CONNECTION_UNSUCCESSFUL;
        }
        catch (SecurityException e)
        {
            if (mcLog.isEnabled(DEBUG))
                mcLog.debug(EXECUTE_UPLOAD_PROMPT_STEP, new Object[] { Long.valueOf(
                    task.getID()), e });
            return STEP_CONNECTION_UNSUCCESSFUL;
        }
        catch (Exception e)
        {
            if (mcLog.isEnabled(DEBUG))
                mcLog.debug(EXECUTE_UPLOAD_PROMPT_STEP, new Object[] { Long.valueOf(
                    task.getID()), e });
            return STEP_CONNECTION_UNSUCCESSFUL;
        }

    }

    /**
     * Returns the locale expression
     *
     * @return      TextExpression the locale expression
     */
    public TextExpression getLocaleExpression()
    {
        return localeExpr;
    }

    /**
     * Set the locale expression
     *
     * @param       e the locale expression
     */
    public void setLocaleExpression(TextExpression e)
    {
        this.localeExpr = e;
    }

    /**
     * Returns the name expression
     *
     * @return      TextExpression the name expression
     */
    public TextExpression getNameExpression()
    {
        return this.nameExpr;
    }

    /**
     * Set the name expression
     *
     * @param       e the name expression
     */
    public void setNameExpression(TextExpression e)
    {
        this.nameExpr = e;
    }

    /**
     * Returns the document expression
     *
     * @return      TextExpression the document expression
     */
    public TextExpression getDocumentExpression()
    {
        return this.documentExpr;
    }

    /**
     * Set the document expression
     *
     * @param       e the document expression
     */
    public void setDocumentExpression(TextExpression e)
    {
        this.documentExpr = e;
    }

    /**
     * Returns the user expression
     *
     * @return      TextExpression the user expression
     */
    public TextExpression getUserExpression()
    {
        return this.userExpr;
    }

    /**
     * Set the user expression
     *
     * @param       e the user expression
     */
    public void setUserExpression(TextExpression e)
    {
        this.userExpr = e;
    }

    /**
     * Returns the status of the Overwrite flag
     *
     * @return     boolean overwrite flag
     */
    public boolean getIsOverwrite()
    {
        return isOverwrite;
    }

    /**
     * Set the overwrite flag
     *
     * @param   value  Overwrite the prompt file or not
     */
    public void setIsOverwrite(boolean value)
    {
        isOverwrite = value;
    }
    /**
    * A helper method that is using the readObject method.
    *
    * @param in ObjectInputStream that contains the object.
    * @exception IOException If there is a problem accessing the object.
    * @exception ClassNotFoundException If the class is not found.
    *
    */
    private void readObject(java.io.ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // The version int is always written first; versions other than 1 and 2 are refused.
        int objectVersion = in.readInt();
        if (objectVersion == getVersionID())
        {
            readObjectCurrentVersion(in);
        }
        else
        {
            readObjectIncompatibleVersion(objectVersion, in);
        }
    }

    /**
    * Writes object to the outputStream
    *
    * @param out The object to be serialized.
    * @exception IOException If exception occurs.
    *
    */
    private void writeObject(java.io.ObjectOutputStream out) throws IOException
    {
        // The next line must be written first to keep the object in sync
        out.writeInt(getVersionID());
        // Write current version of object
        writeObjectCurrentVersion(out);
    }

    /**
    * Reads from the current version of this object
    *
    * @param stream The object input stream.
    * @exception IOException If exception occurs.
    * @exception ClassNotFoundException If the class is not found.
    *
    */
    private void readObjectCurrentVersion(java.io.ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        localeExpr = (TextExpression) stream.readObject();
        nameExpr = (TextExpression) stream.readObject();
        documentExpr = (TextExpression) stream.readObject();
        userExpr = (TextExpression) stream.readObject();
        isOverwrite = stream.readBoolean();

    }

    /**
    * Reads from version 1 of this object
    *
    * @param stream The object input stream.
    * @exception IOException If exception occurs.
    * @exception ClassNotFoundException If the class is not found.
    *
    */
    private void readObjectVersionOne(java.io.ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        localeExpr = (TextExpression) stream.readObject();
        nameExpr = (TextExpression) stream.readObject();
        // Version-1 data carried no vetoer, so one is attached here to enforce the non-empty name
        // rule.
        nameExpr.addVetoer(getNameVetoer());
        documentExpr = (TextExpression) stream.readObject();
        userExpr = (TextExpression) stream.readObject();
        isOverwrite = stream.readBoolean();

    }

    /**
    * Writes object to the outputStream
    *
    * @param stream The object output stream.
    * @exception IOException If exception occurs.
    *
    */
    private void writeObjectCurrentVersion(java.io.ObjectOutputStream stream)
        throws IOException
    {
        // The write order must match readObjectCurrentVersion field for field.
        stream.writeObject(localeExpr);
        stream.writeObject(nameExpr);
        stream.writeObject(documentExpr);
        stream.writeObject(userExpr);
        stream.writeBoolean(isOverwrite);
    }

    private void readObjectIncompatibleVersion(
        int versionID,
        java.io.ObjectInputStream stream)
        throws IOException, ClassNotFoundException
    {
        switch (versionID)
        {
            case 1 :
                readObjectVersionOne(stream);
                break;
            default :
                throw new java.io.InvalidClassException(getClass().getName(), "unknown version " + versionID);
        }
    }

    private int getVersionID()
    {
        return CURRENT_VERSION;
    }

    /**
     * Returns textual description of the step for UI purposes.
     *
     * @return      description of the step
     */
    public String getDescription()
    {
        if (documentExpr.isEmpty())
            return super.getDescription();
        return STEP_NAME
            + " ("
            + documentExpr
            + " to "
            + localeExpr
            + ", "
            + nameExpr
            + ")";
    }

    /**
     * Sets the mapping for the variable outputs
     *
     * @param isOverwrite the overwrite flag
     * @param mapping the output mapping
     */
    public void setOutputData(boolean isOverwrite, Enumeration mapping)
    {
        // The gate count must stay in step with the customizer: 2 gates when overwriting and 3
        // otherwise, or the Exist return index would point at no gate.
        if (isOverwrite)
        {
            //default no. of outputs is 2
            setNumberOfOutputPoints(2);
            setOutputLabelAt(STEP_CONNECTION_SUCCESSFUL, STEP_CONNECTION_0);
            setOutputLabelAt(
                STEP_CONNECTION_UNSUCCESSFUL,
                STEP_CONNECTION_1);
        }
        else
        {
            //no. of outputs is 3, for overwrite flag to be false
            setNumberOfOutputPoints(3);
            setOutputLabelAt(STEP_CONNECTION_SUCCESSFUL, STEP_CONNECTION_0);
            setOutputLabelAt(
                STEP_CONNECTION_UNSUCCESSFUL,
                STEP_CONNECTION_1);
            setOutputLabelAt(STEP_CONNECTION_EXIST, STEP_CONNECTION_2);

        }
        // Listeners are told only when the customizer hands over a mapping.
        if (mapping != null)
            fireOutputsChanged(new WFVariableOutputsEvent(this, mapping));
    }

    /**
    * The helper object used to manage output listeners
    */
    private transient WFVariableOutputsStepHelper vosHelper =
        new WFVariableOutputsStepHelper();

    /**
    * Adds the outputs listener.
    * @param ol The outputs listener.
    */
    public void addVariableOutputsListener(WFVariableOutputsListener ol)
    {
        verifyHelper();
        vosHelper.addVariableOutputsListener(ol);
    }

    /**
    * Removes the outputs listener.
    * @param ol The outputs listener.
    * @return whether the listener was removed.
    */
    public boolean removeVariableOutputsListener(WFVariableOutputsListener ol)
    {
        verifyHelper();
        return vosHelper.removeVariableOutputsListener(ol);
    }

    /**
    * Fires the output changed event.
    * @param evt The outputs event.
    */
    protected void fireOutputsChanged(WFVariableOutputsEvent evt)
    {
        // vosHelper is transient, so it is rebuilt here after deserialization too.
        verifyHelper();
        vosHelper.fireOutputsChanged(evt);
    }

    /**
    * Recreates the helper if it is missing, e.g. after deserialization.
    */
    private void verifyHelper()
    {
        if (vosHelper == null)
            vosHelper = new WFVariableOutputsStepHelper();
    }
}
