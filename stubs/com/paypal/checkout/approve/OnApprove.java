// Stand-in for PayPal checkout's OnApprove. Not the real library.
package com.paypal.checkout.approve;

public interface OnApprove {
    void onApprove(Approval approval);
}
