/*
 * Loyalty schemes a business can run; BusinessProfile reports which one it uses.
 */
package com.garrevio.whitelabel.models.basket;

public enum LoyaltySystem {
    REFER, POINTS, ORDERS
}
