// Stand-in for the host's API: a currency by its ISO code.
package com.cisco.util;

import java.io.Serializable;

public class Currency implements Serializable {
    private final java.util.Currency currency;

    public Currency(String isoCode) {
        currency = java.util.Currency.getInstance(isoCode);
    }

    public String getCurrencyCode() {
        return currency.getCurrencyCode();
    }

    public java.util.Currency toCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return getCurrencyCode();
    }
}
