// Stand-in for PayPal checkout's OrderIntent. Not the real library.
package com.paypal.checkout.createorder;

public enum OrderIntent {
    CAPTURE
}
