// Stand-in for PayPal checkout's UserAction. Not the real library.
package com.paypal.checkout.createorder;

public enum UserAction {
    PAY_NOW
}
