// Stand-in for PayPal checkout's PayPalButton. Not the real library.
package com.paypal.checkout.paymentbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.paypal.checkout.approve.Approval;
import com.paypal.checkout.approve.OnApprove;
import com.paypal.checkout.createorder.CreateOrder;
import com.paypal.checkout.createorder.CreateOrderActions;
import com.paypal.checkout.order.Order;

import java.security.SecureRandom;

/**
 * A click runs the CreateOrder; the order it creates gets an id and is approved (OnApprove called) only if a
 * test called {@link #approveNextOrder()} first. Otherwise the buyer leaves and nothing is paid.
 */
public class PayPalButton extends FrameLayout {
    private static boolean approveNext;
    private static final SecureRandom random = new SecureRandom();

    private CreateOrder createOrder;
    private OnApprove onApprove;
    private Order order;
    private String orderId;

    public PayPalButton(Context context) {
        this(context, null);
    }

    public PayPalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /** For tests only: the next order created by any PayPal button is approved by the buyer. */
    public static synchronized void approveNextOrder() {
        approveNext = true;
    }

    private static synchronized boolean takeApproval() {
        boolean a = approveNext;
        approveNext = false;
        return a;
    }

    public void setup(CreateOrder createOrder, OnApprove onApprove) {
        this.createOrder = createOrder;
        this.onApprove = onApprove;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (createOrder == null) {
            return handled;
        }
        createOrder.create(new CreateOrderActions() {
            @Override
            public void create(Order created, OnOrderCreated onOrderCreated) {
                order = created;
                orderId = newOrderId();
                if (onOrderCreated != null) {
                    onOrderCreated.onCreated(orderId);
                }
                if (takeApproval() && onApprove != null) {
                    onApprove.onApprove(new Approval(orderId));
                }
            }
        });
        return true;
    }

    private static String newOrderId() {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 17; i++) {
            id.append(chars.charAt(random.nextInt(chars.length())));
        }
        return id.toString();
    }
}
