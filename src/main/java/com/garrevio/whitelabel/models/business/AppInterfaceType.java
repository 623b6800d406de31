/*
 * Values for BusinessProfile.appInterfaceType: a store list or an order method choice.
 */
package com.garrevio.whitelabel.models.business;

public enum AppInterfaceType {
    STORE_LIST, ORDER_METHOD
}
