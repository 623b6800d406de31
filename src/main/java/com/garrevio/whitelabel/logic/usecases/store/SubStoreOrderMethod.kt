package com.garrevio.whitelabel.logic.usecases.store

import com.google.gson.annotations.SerializedName

enum class SubStoreOrderMethod(name: String) {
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
        fun getFromString(orderMethodString: String) : SubStoreOrderMethod?{
            for (orderMethod in SubStoreOrderMethod.values()) {
                // The constructor argument is not a property, so this compares constant names like
                // "CUSTOM_PLACE", not JSON values like "customplace"; case must match.
                if (orderMethod.name == orderMethodString) {
                    return orderMethod
                }
            }
            // Any other input returns null.
            return null
        }
    }
}
