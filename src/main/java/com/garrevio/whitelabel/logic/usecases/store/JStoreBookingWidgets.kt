/*
 * Kotlin data class with value equality and copy(); only url may be null.
 */
package com.garrevio.whitelabel.logic.usecases.store

data class JStoreBookingWidgets(
    val type: String,
    val url: String?,
    val buttonName: String
)
