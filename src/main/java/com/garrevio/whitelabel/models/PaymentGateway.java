/*
 * Payment gateways; Basket looks up surcharges by a constant's name.
 */
package com.garrevio.whitelabel.models;

public enum PaymentGateway {
    STRIPE
}
