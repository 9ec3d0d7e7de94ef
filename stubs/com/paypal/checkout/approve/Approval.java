// Stand-in for PayPal checkout's Approval. Not the real library.
package com.paypal.checkout.approve;

import com.paypal.checkout.order.OrderActions;

/** A buyer's approval of one order, which can then be captured. */
public class Approval {
    private final ApprovalData data;
    private final OrderActions orderActions;

    public Approval(String orderId) {
        data = new ApprovalData(orderId);
        orderActions = new OrderActions(orderId);
    }

    public ApprovalData getData() {
        return data;
    }

    public OrderActions getOrderActions() {
        return orderActions;
    }
}
