// The example host: does the host programs' part for the prompt steps, as the engine runs a script or as the editor edits a step.
package host;

import com.cisco.doc.Document;
import com.cisco.expression.TextExpression;
import com.cisco.file.File;
import com.cisco.prompt.Playable;
import com.cisco.prompt.PromptContext;
import com.cisco.prompt.PromptException;
import com.cisco.prompt.PromptQueue;
import com.cisco.prompt.UserPrompt;
import com.cisco.prompt.steps.CreateConditionalPromptStep;
import com.cisco.prompt.steps.CreateContainerPromptStep;
import com.cisco.prompt.steps.CreateGeneratedPromptStep;
import com.cisco.prompt.steps.CreateLanguagePromptStep;
import com.cisco.prompt.steps.CreateTTSPromptStep;
import com.cisco.prompt.steps.UploadPromptStep;
import com.cisco.user.User;
import com.cisco.util.Currency;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowRTContainer;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.step.CompilationReport;
import com.cisco.wfapi.step.ExtendedCustomizerUI;
import com.cisco.wfapi.step.WFVariableOutputsStep;
import com.cisco.wfapi.step.jbstep.WFJBStep;

import java.beans.BeanInfo;
import java.beans.Customizer;
import java.beans.Introspector;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Usage: {@code ScriptHost engine} places one of each step in a script, saves and reloads it,
 * compiles it and runs it for one call; {@code ScriptHost editor <step class>} opens that step's
 * customizer as the editor does.
 */
public class ScriptHost {

    /**
     * Dispatches on the arguments: exactly two, starting with "editor", load the named class and
     * open its customizer; exactly one, "engine", builds and runs the script; anything else prints
     * the usage line and exits with status 2.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 2 && args[0].equals("editor")) {
            edit(Class.forName(args[1]));
        } else if (args.length == 1 && args[0].equals("engine")) {
            run();
        } else {
            System.err.println("usage: ScriptHost engine | ScriptHost editor <step class>");
            System.exit(2);
        }
    }

    /** The script's prompt variables, one for each step that builds a prompt. */
    static final String[] PROMPTS = { "tts", "total", "welcome", "greeting", "menu" };

    /** The script's variables. */
    static WFContextDefinition variables() {
        // Both run and edit build their script from this definition, so the editor's customizers
        // see the same variables the engine fills in: seven typed ones, then one Playable for each
        // of the five PROMPTS names, twelve in all.
        WFContextDefinition def = new WFContextDefinition();
        def.add("vip", Boolean.class);
        def.add("amount", Integer.class);
        def.add("text", String.class);
        def.add("language", Locale.class);
        def.add("doc", Document.class);
        def.add("user", User.class);
        def.add("currency", Currency.class);
        // The prompt variables are declared as Playable so that the steps can store the prompts
        // they build there, and so that run can later cast each one back and play it.
        for (String prompt : PROMPTS)
            def.add(prompt, Playable.class);
        return def;
    }

    /**
     * Places the six steps in an order where each step only reads variables set by steps before
     * it, because the execute loop below runs them in list order. The conditional step reads "tts"
     * and "welcome", and the container step reads "greeting" and "total".
     */
    static void run() throws Exception {
        // run selects the MIVR log facility and edit selects MEDT, each before any step is
        // created.
        System.setProperty("com.cisco.log.facility", "MIVR");
        WFWorkflow script = new WFWorkflow(variables(), new WFContextDefinition());

        CreateTTSPromptStep tts = new CreateTTSPromptStep();
        tts.setPromptVar(new TextExpression("tts"));
        tts.setTextInputExpr(new TextExpression("text"));
        tts.setVoiceGender("Female");
        tts.setProvider("StandardVoice");
        script.addStep(tts);

        // The two argument expressions are given as plain strings, one for each parameter of the
        // "amount.currency" constructor, in the same order.
        CreateGeneratedPromptStep generated = new CreateGeneratedPromptStep();
        generated.setPromptVar(new TextExpression("total"));
        generated.setGeneratorType("currency");
        generated.setConstructorName("amount.currency");
        generated.setArgumentValues(new Vector<>(java.util.Arrays.asList("amount", "currency")));
        script.addStep(generated);

        // Locales and prompt expressions are paired by position: US goes with the first expression
        // and FRANCE with the second.
        CreateLanguagePromptStep language = new CreateLanguagePromptStep();
        language.setPromptVar(new TextExpression("welcome"));
        language.setLocales(new Locale[] { Locale.US, Locale.FRANCE });
        language.setPromptExpressions(new TextExpression[] {
                new TextExpression("P\"welcome_en.wav\""), new TextExpression("P\"welcome_fr.wav\"") });
        script.addStep(language);

        // When vip is true the step picks the prompt the TTS step built, and otherwise the one the
        // language step built.
        CreateConditionalPromptStep conditional = new CreateConditionalPromptStep();
        conditional.setPromptVar(new TextExpression("greeting"));
        conditional.setConditionExpr(new TextExpression("vip"));
        conditional.setTruePromptExpr(new TextExpression("tts"));
        conditional.setFalsePromptExpr(new TextExpression("welcome"));
        script.addStep(conditional);

        // Combines the conditional step's output with the generated one, in that order.
        CreateContainerPromptStep container = new CreateContainerPromptStep();
        container.setPromptVar(new TextExpression("menu"));
        container.setPromptExpressions(new TextExpression[] {
                new TextExpression("greeting"), new TextExpression("total") });
        script.addStep(container);

        // The name, document, user and locale come from expressions evaluated per call, and
        // overwrite is turned off.
        UploadPromptStep upload = new UploadPromptStep();
        upload.setLocaleExpression(new TextExpression("language"));
        upload.setNameExpression(new TextExpression("\"welcome.wav\""));
        upload.setDocumentExpression(new TextExpression("doc"));
        upload.setUserExpression(new TextExpression("user"));
        upload.setIsOverwrite(false);
        upload.setOutputData(false, null);
        script.addStep(upload);

        // save the script and load it again, as the editor and the engine do
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // A round trip through Java serialization. Every step and the workflow must therefore be
        // Serializable. After the reassignment, everything below works on the reloaded copies, not
        // on the objects configured above.
        try (ObjectOutputStream out = new ObjectOutputStream(saved)) {
            out.writeObject(script);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray()))) {
            script = (WFWorkflow) in.readObject();
        }
        System.out.println("Saved and reloaded the script: " + saved.size() + " bytes, "
                + script.getSteps().size() + " steps");

        // All steps write into one shared report. The errors are printed but do not stop the run.
        CompilationReport report = new CompilationReport();
        for (WFJBStep step : script.getSteps())
            step.compile(report);
        System.out.println("Compiled: " + (report.getErrors().isEmpty() ? "no errors" : report.getErrors()));

        // The runtime container is attached before preprocess runs on each step.
        script.setContainer(new WFWorkflowRTContainer());
        for (WFJBStep step : script.getSteps())
            step.preprocess();

        // Each value set here matches the type its variable was declared with; for example, 1250
        // is autoboxed to the Integer that "amount" expects. The five prompt variables stay unset
        // until the steps write them.
        WFContext call = new WFContext(script.getContextDefinition());
        call.set("vip", Boolean.TRUE);
        call.set("amount", 1250);
        call.set("text", "Welcome back, valued customer");
        call.set("language", Locale.US);
        call.set("doc", new Document("RIFF welcome prompt".getBytes(StandardCharsets.UTF_8)));
        call.set("user", new User("administrator"));
        call.set("currency", new Currency("EUR"));
        WFWorkflowTask task = new WFWorkflowTask(1, call);

        // execute returns the index of the gate the step left by. The label for that index is
        // printed, and a null label prints nothing.
        for (WFJBStep step : script.getSteps()) {
            int gate = step.execute(task);
            String label = step.getOutputLabelAt(gate);
            System.out.println(step.getDescription() + " -> gate " + gate + (label == null ? "" : " " + label));
        }

        // Each prompt gets its own queue, so the output for one prompt never mixes with another's.
        // A PromptException is handed to that queue's error handling, so the loop goes on to the
        // next prompt.
        for (String name : PROMPTS) {
            PromptQueue queue = new PromptQueue();
            try {
                ((Playable) call.get(name)).appendTo(queue, new PromptContext(Locale.US));
            } catch (PromptException e) {
                queue.handlePromptError(e);
            }
            System.out.println(name + " plays " + queue.getPlayed()
                    + (queue.getErrors().isEmpty() ? "" : " errors " + queue.getErrors()));
        }
        // The path is built from the same "en_US" locale and "welcome.wav" name that the upload
        // step was given.
        System.out.println("Uploaded to "
                + new File(UserPrompt.class, "\\en_US", "welcome.wav").getPath().getAbsolutePath());
    }

    /**
     * Opens the customizer of one step class in a modal dialog, as the editor would, then prints
     * the step's description and gates after the dialog closes.
     */
    static void edit(Class stepClass) throws Exception {
        System.setProperty("com.cisco.log.facility", "MEDT");
        // The class needs an accessible no-argument constructor and must be a WFJBStep, or this
        // line throws.
        WFJBStep step = (WFJBStep) stepClass.getDeclaredConstructor().newInstance();
        // The step is placed in a workflow before the customizer sees it, because a step that is
        // in no workflow lists no variables; CorePromptStepTest checks that
        // getVariableNamesFromContext returns null for such a step.
        new WFWorkflow(variables(), new WFContextDefinition()).addStep(step);
        // Only steps that implement WFVariableOutputsStep report gate changes. The listener
        // prints, for each new gate, the entry of the mapping it came from.
        if (step instanceof WFVariableOutputsStep)
            ((WFVariableOutputsStep) step).addVariableOutputsListener(
                    e -> System.out.println("Gates changed, each from " + Collections.list(e.getMapping())));

        // The customizer class comes from the step's BeanInfo and must implement Customizer.
        // setObject loads the step's current fields into it.
        BeanInfo info = Introspector.getBeanInfo(stepClass);
        Customizer customizer = (Customizer) info.getBeanDescriptor().getCustomizerClass()
                .getDeclaredConstructor().newInstance();
        customizer.setObject(step);

        // invokeAndWait builds the dialog on the event thread. Because the dialog is modal,
        // setVisible blocks until the dialog is disposed, so the prints below only run after OK or
        // Cancel.
        SwingUtilities.invokeAndWait(() -> {
            JDialog dialog = new JDialog((java.awt.Frame) null, info.getBeanDescriptor().getDisplayName(), true);
            dialog.setIconImage(info.getIcon(BeanInfo.ICON_COLOR_16x16));
            JButton ok = new JButton("OK");
            JButton cancel = new JButton("Cancel");
            // OK closes the dialog only when canClose returns true. The customizer must also
            // implement ExtendedCustomizerUI, or the cast fails when OK is clicked.
            ok.addActionListener(e -> {
                if (((ExtendedCustomizerUI) customizer).canClose())
                    dialog.dispose();
            });
            // Cancel disposes the dialog without calling canClose.
            cancel.addActionListener(e -> dialog.dispose());
            JPanel buttons = new JPanel();
            buttons.add(ok);
            buttons.add(cancel);
            // The customizer takes the center of the dialog's default BorderLayout, and the
            // buttons go below it.
            dialog.add((java.awt.Component) customizer);
            dialog.add(buttons, java.awt.BorderLayout.SOUTH);
            dialog.pack();
            dialog.setVisible(true);
        });

        System.out.println(step.getDescription());
        for (int i = 0; i < step.getNumberOfOutputPoints(); i++)
            System.out.println("gate " + i + ": " + step.getOutputLabelAt(i));
    }
}
