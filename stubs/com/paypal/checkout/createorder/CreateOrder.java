// Stand-in for PayPal checkout's CreateOrder. Not the real library.
package com.paypal.checkout.createorder;

public interface CreateOrder {
    void create(CreateOrderActions createOrderActions);
}
