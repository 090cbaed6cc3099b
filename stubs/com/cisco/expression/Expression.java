// Stand-in for the host's API: the expression language's literals and their text.
package com.cisco.expression;

import com.cisco.prompt.UserPrompt;

import java.io.Serializable;
import java.util.Locale;

/**
 * Literals: true and false, integers, "strings" (with \" and \\), L"en_US" for a language and
 * P"name" for a user prompt. Any other word is the name of a declared variable.
 */
public abstract class Expression implements Serializable {

    /** The expression text of a value; its literal parses back to an equal value. */
    public static String stringOf(Object value) {
        if (value == null)
            return "";
        if (value instanceof Boolean || value instanceof Integer)
            return value.toString();
        if (value instanceof String)
            return quote((String) value);
        if (value instanceof Locale)
            return "L" + quote(value.toString());
        if (value instanceof UserPrompt)
            return "P" + quote(((UserPrompt) value).getName());
        throw new IllegalArgumentException("no literal for " + value.getClass().getName());
    }

    static boolean isVariableName(String text) {
        return text.matches("[A-Za-z_][A-Za-z0-9_]*") && !text.equals("true") && !text.equals("false");
    }

    /** The value of a literal; the text is trimmed and not empty. */
    static Object literal(String text) throws ExpressionException {
        if (text.equals("true") || text.equals("false"))
            return Boolean.valueOf(text);
        if (text.matches("-?[0-9]+")) {
            try {
                return Integer.valueOf(text);
            } catch (NumberFormatException e) {
                throw new ExpressionException("integer out of range: " + text);
            }
        }
        if (text.startsWith("L\""))
            return toLocale(unquote(text.substring(1)));
        if (text.startsWith("P\""))
            return new UserPrompt(unquote(text.substring(1)));
        return unquote(text);
    }

    private static Locale toLocale(String code) {
        String[] parts = (code + "__").split("_", 3);
        return new Locale(parts[0], parts[1], parts[2].replaceAll("_+$", ""));
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String unquote(String text) throws ExpressionException {
        int end = text.length() - 1;
        if (end < 1 || text.charAt(0) != '"' || text.charAt(end) != '"')
            throw new ExpressionException("syntax error: " + text);
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < end; i++) {
            char c = text.charAt(i);
            if (c == '\\' && ++i < end)
                c = text.charAt(i);
            else if (c == '\\' || c == '"')
                throw new ExpressionException("syntax error: " + text);
            b.append(c);
        }
        return b.toString();
    }
}
