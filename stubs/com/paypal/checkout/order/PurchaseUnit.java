// Stand-in for PayPal checkout's PurchaseUnit. Not the real library.
package com.paypal.checkout.order;

public class PurchaseUnit {
    private final Amount amount;
    private final String customId;

    private PurchaseUnit(Amount amount, String customId) {
        this.amount = amount;
        this.customId = customId;
    }

    @Override
    public String toString() {
        return "PurchaseUnit(" + amount + ", " + customId + ")";
    }

    /**
     * Only amount and customId here; PayPal purchase units also carry referenceId and description.
     */
    public static class Builder {
        private Amount amount;
        private String customId;

        public Builder amount(Amount amount) {
            this.amount = amount;
            return this;
        }

        public Builder customId(String customId) {
            this.customId = customId;
            return this;
        }

        public PurchaseUnit build() {
            return new PurchaseUnit(amount, customId);
        }
    }
}
