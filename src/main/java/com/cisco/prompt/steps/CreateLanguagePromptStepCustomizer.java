/*
 * Provides the editor for a step that pairs languages with prompts. It shows a two-column table,
 * language in column 0 and prompt in column 1, plus an output prompt variable field, all in one
 * "General" tab. setObject binds the editors to the workflow's context definition and loads the
 * step's lists and variable. canClose parses every editor and writes the values back only if all
 * of them parse. setObject must run before canClose, because canClose dereferences theBean.
 */
package com.cisco.prompt.steps;

import com.cisco.expression.DuplicateExpressionPanelVetoer;
import com.cisco.expression.ExpressionContainer;
import com.cisco.expression.ExpressionContext;
import com.cisco.expression.ExpressionPanel;
import com.cisco.expression.ExpressionTable;
import com.cisco.expression.ExpressionTable.Column;
import com.cisco.expression.LanguageExpressionEditor;
import com.cisco.expression.WFExpressionContext;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.step.ExtendedCustomizerUI;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class CreateLanguagePromptStepCustomizer extends javax.swing.JPanel
    implements java.beans.Customizer, ExtendedCustomizerUI, Constants, Mnemonics, LogLevels{

  protected CreateLanguagePromptStep theBean;
  private static final String helpTag = "CreateLanguagePrompt";  //$NON-NLS-1$

  private final ExpressionPanel outputPromptChoice;
  private final ExpressionTable options;
  private final ExpressionContainer contentPane;

// LOGGER //////////////////////////////////////////////////
  private final Log log = Log.getLog(TRACE_SUB_FACILITY_NAME);  // $NON-NLS-1$

/////////////////////////////////////////////////////////////
  public CreateLanguagePromptStepCustomizer()
  {
    super(new BorderLayout());    
    // The output field checks its expression with the step's prompt-variable validator. The
    // expression editor button is hidden for this field.
    outputPromptChoice = new ExpressionPanel("Output Prompt", CreateLanguagePromptStep.getPromptVarValidator());
    outputPromptChoice.setButtonVisible(false);
    ExpressionPanel locale = new ExpressionPanel("Language", CreateLanguagePromptStep.getLocaleValidator());
    locale.setCustomEditor(new LanguageExpressionEditor());
    Column lcol = new Column(locale);
    // The vetoer is built around the same column that holds this panel, so its checks can see
    // every row of the language column.
    locale.addVetoer(new DuplicateExpressionPanelVetoer(lcol));
    options = new ExpressionTable("Option", false);
    // Column order matters: index 0 is language and index 1 is prompt, and setObject and canClose
    // use these same indices.
    options.addColumn(lcol);
    options.addColumn(new Column(new ExpressionPanel("Prompt", CreateLanguagePromptStep.getPromptValidator())));

    contentPane = new ExpressionContainer(new JComponent[] { options, outputPromptChoice });

    JTabbedPane tab = new JTabbedPane();
    add(tab);
    tab.addTab("General", contentPane);
  }

  public void setObject(Object bean)
  {
	log.log(EXECUTE_LANGUAGE_STEP);
    theBean = (CreateLanguagePromptStep) bean;
    WFContextDefinition context = getContext();
    // With no context definition, the editors stay unbound and empty, and nothing is loaded from
    // the step.
    if(context == null)
    {
      return;
    }
    ExpressionContext exprContext = new WFExpressionContext(context);
    options.setContext(exprContext);
    options.setExpressionsAt(theBean.getLocaleExprs(),0);
    options.setExpressionsAt(theBean.getPromptExpressions(),1);
    outputPromptChoice.setContext(exprContext);
    outputPromptChoice.setExpression(theBean.getPromptVar());
  }

  public boolean canClose()
  {
    // If any editor fails to parse, the step is left unchanged and false is returned.
    if (!contentPane.parseAll())
    {
      return false;
    }
    theBean.setPromptVar(outputPromptChoice.getExpression());
    theBean.setLocaleExprs(options.getExpressionsAt(0));
    theBean.setPromptExpressions(options.getExpressionsAt(1));
    return true;
  }

  /**
   * Returns null when the step is not yet inside a workflow or when that workflow has no context
   * definition.
   */
  WFContextDefinition getContext()
  {
    WFWorkflow container = theBean.getContainer();
    if(container == null)
    {
      return null;
    }
    WFContextDefinition context = container.getContextDefinition();
    if(context == null)
    {
      return null;
    }
    return context;
  }

  public String getHelpTag()
  {
    return helpTag;
  }
}
