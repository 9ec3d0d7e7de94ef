// Stand-in for PayPal checkout's CurrencyCode. Not the real library.
package com.paypal.checkout.createorder;

public enum CurrencyCode {
    USD
}
