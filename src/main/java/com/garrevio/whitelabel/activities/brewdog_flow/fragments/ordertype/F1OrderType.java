/*
 * Order types for the flow-1 order type screen; delivery is the only one.
 */
package com.garrevio.whitelabel.activities.brewdog_flow.fragments.ordertype;

public enum F1OrderType {
    DELIVERY
}
