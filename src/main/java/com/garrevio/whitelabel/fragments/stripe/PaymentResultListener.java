package com.garrevio.whitelabel.fragments.stripe;

import com.garrevio.whitelabel.logic.usecases.orders.UCOrderVerifyPayment;

/** What the checkout screen hears back from a card payment. */
public interface PaymentResultListener {
    void onError(String title, String message);

    void onPaymentVerificationResult(UCOrderVerifyPayment.Response response);

    void onPaymentCreateSubscription();

    void onSubscriptionCreated(Integer orderId);
}
