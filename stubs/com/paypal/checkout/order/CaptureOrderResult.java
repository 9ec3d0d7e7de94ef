// Stand-in for PayPal checkout's CaptureOrderResult. Not the real library.
package com.paypal.checkout.order;

public class CaptureOrderResult {
    private final String orderId;

    CaptureOrderResult(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "CaptureOrderResult(orderId=" + orderId + ", status=COMPLETED)";
    }
}
