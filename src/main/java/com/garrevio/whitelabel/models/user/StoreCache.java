package com.garrevio.whitelabel.models.user;

import com.garrevio.whitelabel.logic.usecases.store.JStoreProfile;
import com.garrevio.whitelabel.logic.usecases.store.JStoreUserLocationData;
import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.business.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The business's stores, the selected one, the chosen order method and the stores' data for the user's location. */
public final class StoreCache {
    public OrderMethod orderMethod;

    private List<Store> stores = new ArrayList<>();
    private Store selectedStore;

    public List<Store> getStores() {
        return stores;
    }

    public void setStores(List<Store> stores) {
        this.stores = new ArrayList<>(stores);
    }

    public Store getSelectedStore() {
        return selectedStore;
    }

    public void setSelectedStore(Store selectedStore) {
        this.selectedStore = selectedStore;
    }

    public Store getStore(int storeId) {
        for (Store store : stores) {
            if (store.storeId == storeId) return store;
        }
        return null;
    }

    /** Nearest first; stores with no data for the user's location come last. */
    public List<Store> getStoresByDistance() {
        List<Store> sorted = new ArrayList<>(stores);
        sorted.sort(Comparator.comparingDouble(store ->
                store.getStoreUserLocationData() != null ? store.getStoreUserLocationData().distance : Double.MAX_VALUE));
        return sorted;
    }

    public boolean hasStoresUserLocationData() {
        for (Store store : stores) {
            if (store.getStoreUserLocationData() != null) return true;
        }
        return false;
    }

    /** This app reads a delivery radius per store. */
    public boolean isRadiusBasedCompatible() {
        return true;
    }

    public Integer[] getKnownStoreIds(boolean includeSelected) {
        List<Integer> ids = new ArrayList<>();
        for (Store store : stores) {
            if (includeSelected || store != selectedStore) ids.add(store.storeId);
        }
        return ids.toArray(new Integer[0]);
    }

    /**
     * Takes the stores and their data for the user's location from a setUserLocation answer. With
     * replaceStores the profiles replace the cached stores; the selected store is kept by id.
     */
    public void update(JStoreProfile[] storeProfiles, JStoreUserLocationData[] locationData, boolean replaceStores) {
        if (replaceStores && storeProfiles != null) {
            setStores(Arrays.asList(storeProfiles));
            if (selectedStore != null) selectedStore = getStore(selectedStore.storeId);
        }
        clearStoreUserLocationData();
        if (locationData != null) {
            for (JStoreUserLocationData data : locationData) {
                Store store = getStore(data.storeId);
                if (store != null) store.setStoreUserLocationData(data);
            }
        }
    }

    public void clearStoreUserLocationData() {
        for (Store store : stores) {
            store.setStoreUserLocationData(null);
        }
    }
}
