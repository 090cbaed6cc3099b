// Stand-in for the host's API: a prompt that a generator (number, currency) says from its arguments.
package com.cisco.prompt;

import com.cisco.util.Currency;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class GeneratedPrompt implements Playable {
    /** An argument slot of a generator constructor: its name and the classes it accepts. */
    public static class Field {
        private final String name;
        private final Class[] classes;

        Field(String name, Class... classes) {
            this.name = name;
            this.classes = classes;
        }

        public String getName() {
            return name;
        }

        public Class[] getClasses() {
            return classes;
        }
    }

    /** One way of calling a generator: a name and its argument slots. */
    public static class Constructor {
        private final String name;
        private final Field[] fields;

        Constructor(String name, Field... fields) {
            this.name = name;
            this.fields = fields;
        }

        public String getName() {
            return name;
        }

        public Field[] getField() {
            return fields;
        }

        /** Whether the arguments fit the fields, one for one. */
        boolean accepts(Object[] args) {
            if (args.length != fields.length) {
                return false;
            }
            for (int i = 0; i < args.length; i++) {
                boolean fits = false;
                for (Class c : fields[i].classes) {
                    fits |= c.isInstance(args[i]);
                }
                if (!fits) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < fields.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(fields[i].name);
            }
            return sb.append(')').toString();
        }
    }

    private static final Map<String, Constructor[]> GENERATORS = new LinkedHashMap<>();

    static {
        Field amount = new Field("amount", Number.class, String.class);
        Field currency = new Field("currency", Currency.class);
        GENERATORS.put("number", new Constructor[] {
            new Constructor("default", new Field("number", Number.class, String.class)) });
        GENERATORS.put("currency", new Constructor[] {
            new Constructor("default", amount),
            new Constructor("amount.currency", amount, currency),
            new Constructor("currency", currency) });
    }

    public static String[] getGenerators() {
        return GENERATORS.keySet().toArray(new String[0]);
    }

    /** Null for an unknown type. */
    public static Constructor[] getConstructors(String type) {
        return GENERATORS.get(type);
    }

    /** Null when the type or the constructor is unknown. */
    public static Constructor getConstructor(String type, String name) {
        Constructor[] ctors = GENERATORS.get(type);
        if (ctors != null) {
            for (Constructor c : ctors) {
                if (c.name.equals(name)) {
                    return c;
                }
            }
        }
        return null;
    }

    private final String type;
    private final Object[] args;
    private Locale locale;

    public GeneratedPrompt(String type, Object[] args) {
        this.type = type;
        this.args = args;
    }

    /** The language it is said in, instead of the caller's. */
    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void appendTo(PromptQueue queue, PromptContext context) throws PromptException {
        Locale l = locale != null ? locale : context.getLocale();
        queue.add(type + " " + speak(l) + " (" + l + ")");
    }

    /** What the generator says for the arguments, picking the constructor they fit. */
    private String speak(Locale l) throws PromptException {
        Constructor[] ctors = GENERATORS.get(type);
        if (ctors == null) {
            throw new PromptException("unknown generator type: " + type, null);
        }
        Constructor ctor = null;
        for (Constructor c : ctors) {
            if (c.accepts(args)) {
                ctor = c;
                break;
            }
        }
        if (ctor == null) {
            throw new PromptException("arguments " + Arrays.toString(args)
                + " fit no constructor of generator " + type, null);
        }
        if (type.equals("number")) {
            return NumberFormat.getNumberInstance(l).format(number(args[0]));
        }
        if (ctor.name.equals("currency")) {
            return ((Currency) args[0]).toCurrency().getDisplayName(l);
        }
        NumberFormat format = NumberFormat.getCurrencyInstance(l);
        if (ctor.name.equals("amount.currency")) {
            format.setCurrency(((Currency) args[1]).toCurrency());
        }
        return format.format(number(args[0]));
    }

    private static Number number(Object arg) throws PromptException {
        if (arg instanceof Number) {
            return (Number) arg;
        }
        try {
            return new BigDecimal(((String) arg).trim());
        } catch (NumberFormatException e) {
            throw new PromptException("not a number: \"" + arg + "\"", e);
        }
    }
}
