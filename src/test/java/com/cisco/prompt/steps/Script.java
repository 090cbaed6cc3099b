/*
 * Gives the tests a workflow whose context declares every variable they use, plus one call context
 * that holds those variables' values, with p1 and p2 preset to user prompts. Steps are placed into
 * the workflow, compiled into an error list, run (preprocess, then execute on a task built on the
 * call), and their prompt variable is played into a queue to read what was heard. reload sends an
 * object through Java serialization and back.
 */
package com.cisco.prompt.steps;

import com.cisco.doc.Document;
import com.cisco.expression.TextExpression;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptQueue;
import com.cisco.prompt.UserPrompt;
import com.cisco.user.User;
import com.cisco.util.Currency;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowRTContainer;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/** A script with a few variables of each kind, in which the tests place steps and run one call. */
class Script {
    /**
     * Steps are added to this workflow by place(), whose definition declares the variables below.
     */
    final WFWorkflow workflow;
    /**
     * Holds the one call's variable values. It is shared by every run and play in a test, so
     * values set by the test or written by a step persist.
     */
    final WFContext call;

    Script() {
        WFContextDefinition def = new WFContextDefinition();
        def.add("vip", Boolean.class);
        def.add("count", Integer.class);
        def.add("text", String.class);
        def.add("language", Locale.class);
        def.add("doc", Document.class);
        def.add("user", User.class);
        def.add("currency", Currency.class);
        def.add("out", Playable.class);
        def.add("p1", Playable.class);
        def.add("p2", Playable.class);
        workflow = new WFWorkflow(def, new WFContextDefinition());
        workflow.setContainer(new WFWorkflowRTContainer());
        call = new WFContext(def);
        // p1 and p2 are preset so that container, language and conditional tests have two distinct
        // prompts, one.wav and two.wav, to play.
        call.set("p1", new UserPrompt("one.wav"));
        call.set("p2", new UserPrompt("two.wav"));
    }

    static TextExpression expr(String text) {
        // The text is kept as written. exprs does the same for each text, in order.
        return new TextExpression(text);
    }

    static TextExpression[] exprs(String... texts) {
        TextExpression[] result = new TextExpression[texts.length];
        for (int i = 0; i < texts.length; i++)
            result[i] = expr(texts[i]);
        return result;
    }

    <T extends WFJBStep> T place(T step) {
        // Adds the step to the workflow and returns the same object with its own type, so callers
        // can go on setting it.
        workflow.addStep(step);
        return step;
    }

    CreateGeneratedPromptStep generated(String type, String constructor, String... args) {
        CreateGeneratedPromptStep step = place(new CreateGeneratedPromptStep());
        // The generated prompt always goes to "out". Each argument is an expression text, put into
        // a Vector of Objects for setArgumentValues.
        step.setPromptVar(expr("out"));
        step.setGeneratorType(type);
        step.setConstructorName(constructor);
        step.setArgumentValues(new Vector<Object>(Arrays.asList(args)));
        return step;
    }

    List<String> compile(WFJBStep step) {
        CompilationReport report = new CompilationReport();
        // The report collects any compile errors. An empty list means the step compiled.
        step.compile(report);
        return report.getErrors();
    }

    /** Preprocesses and executes the step for the call; returns its gate. */
    int run(WFJBStep step) throws Exception {
        // preprocess runs before every execute, so a setting changed between two runs of the same
        // step is preprocessed again.
        step.preprocess();
        // The task is built on the shared call context, so the step reads and writes the same
        // variables the test sets. The returned int is the gate index the step leaves through.
        return step.execute(new WFWorkflowTask(7, call));
    }

    /** What a caller of that language hears when the variable's prompt plays. */
    List<String> play(String variable, Locale locale) throws Exception {
        PromptQueue queue = new PromptQueue();
        ((Playable) call.get(variable)).appendTo(queue, new PromptContext(locale));
        // The first playback error is thrown, so a test fails with its cause instead of comparing
        // a partial play list.
        if (!queue.getErrors().isEmpty())
            throw queue.getErrors().get(0);
        return queue.getPlayed();
    }

    /** The object saved and loaded again, as a script is. */
    @SuppressWarnings("unchecked")
    static <T> T reload(T object) throws Exception {
        // The object and everything it refers to must be Serializable, or writeObject throws. The
        // cast is unchecked because readObject returns Object.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return (T) in.readObject();
        }
    }
}
