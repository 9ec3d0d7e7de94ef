// Stand-in for PayPal checkout's OnCaptureComplete. Not the real library.
package com.paypal.checkout.order;

public interface OnCaptureComplete {
    void onCaptureComplete(CaptureOrderResult result);
}
