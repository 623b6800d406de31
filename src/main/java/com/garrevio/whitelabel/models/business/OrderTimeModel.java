/*
 * Values for Store.orderTimeModel; SUBSCRIPTION is its one constant.
 */
package com.garrevio.whitelabel.models.business;

public enum OrderTimeModel {
    SUBSCRIPTION
}
