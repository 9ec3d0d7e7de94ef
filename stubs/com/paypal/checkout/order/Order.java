// Stand-in for PayPal checkout's Order. Not the real library.
package com.paypal.checkout.order;

import com.paypal.checkout.createorder.OrderIntent;

import java.util.ArrayList;
import java.util.List;

public class Order {
    /**
     * Holds one value only; the PayPal Orders API also has NO_INSTRUCTION.
     */
    public enum ProcessingInstruction {
        ORDER_COMPLETE_ON_PAYMENT_APPROVAL
    }

    private final OrderIntent intent;
    private final AppContext appContext;
    private final List<PurchaseUnit> purchaseUnits;
    private final ProcessingInstruction processingInstruction;

    public Order(OrderIntent intent, AppContext appContext, List<PurchaseUnit> purchaseUnits,
                 ProcessingInstruction processingInstruction) {
        this.intent = intent;
        this.appContext = appContext;
        this.purchaseUnits = purchaseUnits == null ? new ArrayList<PurchaseUnit>() : new ArrayList<>(purchaseUnits);
        this.processingInstruction = processingInstruction;
    }

    @Override
    public String toString() {
        return "Order(" + intent + ", " + purchaseUnits + ")";
    }
}
