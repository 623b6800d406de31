/*
 * Values for Store.cancelSubscriptionAction, as the store's backend description gives them.
 */
package com.garrevio.whitelabel.models.business;

public enum CancelSubscriptionAction {
    MEMBER_ENABLED, TELEPHONE
}
