/*
 * Holds a store's name and which order types it takes. Each flag is nullable but defaults to
 * false.
 */
package com.garrevio.whitelabel.models.start

data class StoreItem(
    val storeName: String,
    val acceptsDelivery: Boolean? = false,
    val acceptsCollection: Boolean? = false,
    val acceptsTableOrders: Boolean? = false,
    val acceptsRoomOrders: Boolean? = false
)
