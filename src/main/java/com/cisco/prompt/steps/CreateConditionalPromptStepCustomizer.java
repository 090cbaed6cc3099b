/*
 * A Swing customizer edits the four expressions of a CreateConditionalPromptStep: the condition,
 * the true prompt, the false prompt and the output prompt variable. setObject binds the bean and
 * loads its expressions into panels that share one expression context, built from the workflow's
 * context definition. canClose parses every panel and writes the values back to the bean only if
 * all of them parse. setObject must run before canClose, because canClose uses theBean directly.
 */
package com.cisco.prompt.steps;

import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.WFExpressionContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;
import java.beans.Customizer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CreateConditionalPromptStepCustomizer extends JPanel
        implements Customizer, ExtendedCustomizerUI {

    protected CreateConditionalPromptStep theBean;

    private static final String helpTag = "ConditionalPrompt";

    private final ExpressionPanel inputVarChoice =
            new ExpressionPanel("Output Prompt", CreateConditionalPromptStep.getPromptVarValidator());
    
    private final ExpressionPanel conditionExprPanel =
    		new ExpressionPanel("Condition", CreateConditionalPromptStep.getBooleanValidator());
    
    private final ExpressionPanel truePromptExprPanel =
    		new ExpressionPanel("True Prompt", CreateConditionalPromptStep.getPromptValidator());
    
    private final ExpressionPanel falsePromptExprPanel =
    		new ExpressionPanel("False Prompt", CreateConditionalPromptStep.getPromptValidator());
    
    private final ExpressionContainer contentPane;

    public CreateConditionalPromptStepCustomizer() {
        super(new BorderLayout());
        inputVarChoice.setButtonVisible(false);

        
        // The order of this array sets the on-screen order. The container's parseAll in canClose
        // covers all four panels, so a new panel must be added here for it to be validated.
        contentPane = new ExpressionContainer(
                new JComponent[] { conditionExprPanel, truePromptExprPanel, falsePromptExprPanel, inputVarChoice });
        JTabbedPane tab = new JTabbedPane();
        add(tab);
        tab.addTab("General", contentPane);
    }

    public void setObject(Object bean) {
        theBean = (CreateConditionalPromptStep) bean;

        WFContextDefinition context = getContextDefinition();
        // If the bean has no workflow or that workflow has no context definition, the panels get
        // no context and no values. theBean is still assigned, so a later canClose writes the
        // panels' current contents back.
        if (context == null) {
            return;
        }

        // One context object is shared by all four panels, so they resolve variables against the
        // same workflow definition.
        ExpressionContext exprContext = new WFExpressionContext(context);

        inputVarChoice.setContext(exprContext);
        inputVarChoice.setExpression(theBean.getPromptVar());
        
        conditionExprPanel.setContext(exprContext);
        conditionExprPanel.setExpression(theBean.getConditionExpr());
        
        truePromptExprPanel.setContext(exprContext);
        truePromptExprPanel.setExpression(theBean.getTruePromptExpr());
        
        falsePromptExprPanel.setContext(exprContext);
        falsePromptExprPanel.setExpression(theBean.getFalsePromptExpr());
    }

    /**
     * canClose informs that customizer if it is ok for it to close. This
     * implementation calls parseAll() on the containing ExpressionContainer,
     * and stores the data if everything is succesfully parsed
     */
    public boolean canClose() {
        // If any panel fails to parse, the method returns before any setter runs, so the bean is
        // never left partly updated.
        if (!contentPane.parseAll()) {
            return false;
        }

        theBean.setPromptVar(inputVarChoice.getExpression());
        
        theBean.setConditionExpr(conditionExprPanel.getExpression());
        
        theBean.setTruePromptExpr(truePromptExprPanel.getExpression());
        
        theBean.setFalsePromptExpr(falsePromptExprPanel.getExpression());
        
        return true;
    }

    /**
     * Returns null when either the workflow or its context definition is missing. The second null
     * check returns the same value that the final return would.
     */
    private WFContextDefinition getContextDefinition() {
        WFWorkflow container = theBean.getContainer();
        
        if (container == null) return null;
        
        WFContextDefinition context = container.getContextDefinition();

        if (context == null) return null;
        
        return context;
    }

    public String getHelpTag() {
        return helpTag;
    }

}
