// Stand-in for PayPal checkout's CreateOrderActions. Not the real library.
package com.paypal.checkout.createorder;

import com.paypal.checkout.order.Order;

/** Given to CreateOrder by the button; create() hands it the order to check out. */
public abstract class CreateOrderActions {
    public interface OnOrderCreated {
        void onCreated(String orderId);
    }

    /** Records {@code order} and gives it an id, passed to {@code onOrderCreated} when that is not null. */
    public abstract void create(Order order, OnOrderCreated onOrderCreated);
}
