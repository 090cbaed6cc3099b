// Stand-in for the host's API: the "currency" generator, saying an amount or a currency's name.
package com.cisco.prompt;

import com.cisco.util.Currency;

import java.util.Arrays;

public class GeneratedCurrency extends GeneratedPrompt {
    /** Says the currency's name. */
    public GeneratedCurrency(Currency currency) {
        super("currency", new Object[] { currency });
    }

    /** Says the amount args[0] in that currency. */
    public GeneratedCurrency(Object[] args, Currency currency) {
        super("currency", withCurrency(args, currency));
    }

    /** Says the amount args[0] in the language's own currency. */
    public GeneratedCurrency(Object[] args) {
        super("currency", args);
    }

    private static Object[] withCurrency(Object[] args, Currency currency) {
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = currency;
        return all;
    }
}
