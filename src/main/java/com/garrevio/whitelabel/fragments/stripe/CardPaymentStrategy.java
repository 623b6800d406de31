package com.garrevio.whitelabel.fragments.stripe;

import com.stripe.android.model.Card;

/** A card payment gateway as the checkout screen drives it. */
public interface CardPaymentStrategy {
    double getSurcharge();

    void sendAddCardRequest(Card card);

    void sendPaymentRequest(Card card);
}
