package com.cisco.prompt.steps;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.swing.JBooleanField;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;
import com.cisco.wfapi.step.WFVariableOutputsStepCustomizerHelper;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** The upload promptstep Customizer.
 *
 * @class
 * @exclude
 */
public class UploadPromptStepCustomizer
    extends JPanel
    implements Customizer, ExtendedCustomizerUI
{
    /** Help tag for the online API documentation */
    private static final String helpTag = "UploadPromptStep";

    /** The bean that will be modified. */
    protected UploadPromptStep theBean;

    /** Helper object that houses the core implementations required by
     * common undoable processing step customizers.  For more information,
     * refer to the API documentation of that class. */
    protected WFVariableOutputsStepCustomizerHelper vosch =
        new WFVariableOutputsStepCustomizerHelper();

    // expression panels
    /** The expression panel for language. */
    private final ExpressionPanel languageExprPanel =
        new ExpressionPanel(
            "Language",
            UploadPromptStep.getLangValidator());
    /**
     * The panels share the step's static validators, so the UI checks values by the same rules as
     * compile.
     */
    private final ExpressionPanel nameExprPanel =
        new ExpressionPanel("Name", UploadPromptStep.getNameValidator());
    private final ExpressionPanel documentExprPanel =
        new ExpressionPanel(
            "Document",
            UploadPromptStep.getDocValidator());
    private final ExpressionPanel userExprPanel =
        new ExpressionPanel("User", UploadPromptStep.getUserValidator());

    /** The bool field for overwrite property */
    private final JBooleanField overwrite = new JBooleanField();

    /** container for all of these expressions */
    private final ExpressionContainer contentPane;

    /**
     * constructor that will be used to update the overwrite and it's associate fields
     */
    public UploadPromptStepCustomizer()
    {
        // construct the dialog UI
        super(new BorderLayout());
        // construct the overwrite label
        JLabel overwriteLabel = new JLabel("Overwrite:");
        // The label is created, but only the panels and the checkbox are added to the container.
        overwriteLabel.setLabelFor(overwrite);
        // add listener to be notified each time the checkbox is changed
        overwrite.addActionListener(new ActionListener()
        {
            // Keeps the pending gate count in step with the checkbox: checking it removes gate 2
            // (Exist), and clearing it adds that gate back. The change takes effect on the bean
            // only in canClose.
            public void actionPerformed(ActionEvent e)
            {
                //check the status of overwrite and take required action
                if (overwrite.getValue()) {
                    // overwrite has been set
                    // remove the third outgate
                    vosch.removeOutput(UploadPromptStep.STEP_CONNECTION_EXIST);
                } else {
                    vosch.addOutput();
                }
            };
        });
        // The order of the components sets the order of the fields on screen.
        contentPane =
            new ExpressionContainer(
                    new JComponent[] {
                            languageExprPanel,
                            nameExprPanel,
                            documentExprPanel,
                            userExprPanel,
                            overwrite });

        // only one General tab
        JTabbedPane tab = new JTabbedPane();
        add(tab);

        tab.addTab("General", contentPane);
    }

    /** setObject is called when the step's bean is to be bound
     * to this customizer.  The step bean is specified through the
     * <code>bean</code> parameter.  The step's current properties
     * are examined in this method and placed into the expression
     * controls in the UI
     *
     * @param bean bean to be bound to this customizer.
     */
    public void setObject(Object bean)
    {
        // theBean has to be set before getContext runs, because getContext reads the container
        // from it.
        theBean = (UploadPromptStep) bean;
        ExpressionContext exprContext =
            new WFExpressionContext(getContext());
        //assign the expression panels to appropriate fields
        languageExprPanel.setContext(exprContext);
        languageExprPanel.setExpression(theBean.getLocaleExpression());
        nameExprPanel.setContext(exprContext);
        nameExprPanel.setExpression(theBean.getNameExpression());
        documentExprPanel.setContext(exprContext);
        documentExprPanel.setExpression(theBean.getDocumentExpression());
        userExprPanel.setContext(exprContext);
        userExprPanel.setExpression(theBean.getUserExpression());
        overwrite.setValue(theBean.getIsOverwrite());
        // reset the output helper to the number of outputs for the overwrite flag
        if (theBean.getIsOverwrite())
        {
            // The helper is reset to the bean's current gate count so that later add and remove
            // calls line up with indexes 0 to 2.
            vosch.reset(2);
        }
        else
        {
            vosch.reset(3);
        }
    }

    /**
     * canClose is called when the customizer may be closed.  At this time
     * the customizer should verify that the current selections in it's UI
     * components are valid.  If so then return true; otherwise, return false .
     *
     * @return Returns whether it is Okay to close the Customizer.
     */
    public boolean canClose()
    {
        // Nothing reaches the bean unless every expression parses.
        if (!contentPane.parseAll())
            return false;

        theBean.setLocaleExpression(languageExprPanel.getExpression());
        theBean.setNameExpression(nameExprPanel.getExpression());
        theBean.setDocumentExpression(
            documentExprPanel.getExpression());
        theBean.setUserExpression(userExprPanel.getExpression());
        theBean.setIsOverwrite(overwrite.getValue());
        // Called after setIsOverwrite so that the bean's gates and the mapping listeners see the
        // new flag; vosch is then reset for the next edit.
        theBean.setOutputData(overwrite.getValue(), vosch.getMapping());
        vosch.reset();
        return true;
    }

    /**
     * Specifies the context of the container.
     *
     * @return      context
     */
    private WFContextDefinition getContext()
    {
        // A step not yet placed in a workflow gives a null context to the expression panels.
        WFWorkflow container = theBean.getContainer();
        if (container == null)
            return null;

        WFContextDefinition mycontext = container.getContextDefinition();
        if (mycontext == null)
            return null;

        return mycontext;
    }

    /**
     * Allows this Customizer to have a custom help topic.
     */
    public String getHelpTag()
    {
        return helpTag;
    }
}
