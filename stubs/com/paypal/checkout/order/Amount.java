// Stand-in for PayPal checkout's Amount. Not the real library.
package com.paypal.checkout.order;

import com.paypal.checkout.createorder.CurrencyCode;

public class Amount {
    private final CurrencyCode currencyCode;
    private final String value;

    private Amount(CurrencyCode currencyCode, String value) {
        this.currencyCode = currencyCode;
        this.value = value;
    }

    /**
     * Prints text like "9.99 USD" here; the library's data class prints named fields instead.
     */
    @Override
    public String toString() {
        return value + " " + currencyCode;
    }

    public static class Builder {
        private CurrencyCode currencyCode;
        private String value;

        public Builder currencyCode(CurrencyCode currencyCode) {
            this.currencyCode = currencyCode;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Amount build() {
            return new Amount(currencyCode, value);
        }
    }
}
