package com.garrevio.whitelabel.models.categories;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** The menu items loaded for the selected store. */
public final class ItemCache {
    public final List<JsonObject> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }
}
