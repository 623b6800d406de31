/*
 * The order methods a store can offer; StoreCache holds the chosen one.
 */
package com.garrevio.whitelabel.models;

public enum OrderMethod {
    COLLECTION, DELIVERY, TABLE, ROOM_ORDER, CUSTOM_PLACE_ORDER
}
