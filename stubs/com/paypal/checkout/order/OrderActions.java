// Stand-in for PayPal checkout's OrderActions. Not the real library.
package com.paypal.checkout.order;

/** Actions on an approved order. */
public class OrderActions {
    private final String orderId;
    private boolean captured;

    public OrderActions(String orderId) {
        this.orderId = orderId;
    }

    /** Captures the payment once; a repeated capture does nothing. */
    public void capture(OnCaptureComplete onCaptureComplete) {
        synchronized (this) {
            if (captured) {
                return;
            }
            captured = true;
        }
        onCaptureComplete.onCaptureComplete(new CaptureOrderResult(orderId));
    }
}
