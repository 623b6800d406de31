/*
 * Pairs a display string with an order method, plus an optional store list, booking URL and
 * sub-store value.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.order_method

import com.garrevio.whitelabel.logic.usecases.store.JStoreSubStores
import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.business.Store

/**
 * As a data class, equality and copy() use all five fields, and any optional field left out stays
 * null.
 */
data class OrderTypeHelper(
    val displayString: String,
    val orderMethod: OrderMethod,
    val stores: List<Store>? = null,
    val bookingUrl: String? = null,
    val surrogateStore: JStoreSubStores? = null
)
