// Stand-in for PayPal checkout's ApprovalData. Not the real library.
package com.paypal.checkout.approve;

public class ApprovalData {
    private final String orderId;

    public ApprovalData(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
