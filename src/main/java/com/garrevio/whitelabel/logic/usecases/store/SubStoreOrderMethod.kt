/*
 * Defines the order methods a sub-store can use. Gson picks a constant by its @SerializedName, and
 * getFromString does the same lookup by hand against the private value.
 */
package com.garrevio.whitelabel.logic.usecases.store

import com.google.gson.annotations.SerializedName

enum class SubStoreOrderMethod(private val value: String) {
    @SerializedName("table")
    TABLE("table"),

    @SerializedName("delivery")
    DELIVERY("delivery"),

    @SerializedName("collection")
    COLLECTION("collection"),

    @SerializedName("room")
    ROOM("room"),

    @SerializedName("customplace")
    CUSTOM_PLACE("customplace");

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose value matches. It
         * returns null for unknown input such as "takeaway".
         */
        fun getFromString(orderMethodString: String) : SubStoreOrderMethod?{
            for (orderMethod in SubStoreOrderMethod.values()) {
                // Compares the JSON values like "customplace", not the constant names; case must match.
                if (orderMethod.value == orderMethodString) {
                    return orderMethod
                }
            }
            return null
        }
    }
}
