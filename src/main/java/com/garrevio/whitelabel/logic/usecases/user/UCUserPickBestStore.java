/*
 * Chooses which store the user should order from, using only cached data: stores sorted by
 * distance, the basket, the business profile and the user's flow settings. requestRaw first looks
 * for a delivering store, then for a collecting store. When menu groups are on and the basket has
 * items, it prefers a store whose menu group matches the basket. If nothing is found, it runs a
 * chain of looser fallbacks. It then checks whether any store can deliver to the user's location
 * and shapes the Outcome for the active flow, handing the order-method interface to
 * getBestOutcomeForOrderMethodFirstFlow.
 */
package com.garrevio.whitelabel.logic.usecases.user;

import androidx.annotation.Nullable;

import com.garrevio.whitelabel.WhitelabelApp;
import com.garrevio.whitelabel.activities.brewdog_flow.fragments.ordertype.F1OrderType;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.logic.usecases.UseCase;
import com.garrevio.whitelabel.logic.usecases.UseCaseDependencies;
import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.business.AppInterfaceType;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.garrevio.whitelabel.util.Util;

import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;

import rx.Single;

/**
 * Takes no input and emits one Outcome per subscription; it relies on the constructor having run
 * injection first.
 */
public final class UCUserPickBestStore extends UseCase<Void, UCUserPickBestStore.Outcome> {

    /**
     * Immutable result of a pick; in the empty Outcome every store and the order method are null
     * and postcodeCoveredByDelivery is false.
     */
    public static final class Outcome {
        public final Store bestMatchStore;
        @Nullable public final Store bestOpenStore;
        @Nullable public final Store menuGroupCompatibleStore;
        public final OrderMethod bestMatchStoreOrderMethod;
        public final boolean postcodeCoveredByDelivery;
        /**
         * Only the six-argument constructor can set this, and
         * getBestOutcomeForOrderMethodFirstFlow sets it with all stores null, so callers must
         * check it before reading the stores.
         */
        public final boolean suggestCollectionInstead;

        /**
         * Five-argument form; leaves suggestCollectionInstead false.
         */
        Outcome(@Nullable Store bestMatchStore, @Nullable Store bestOpenStore,
                @Nullable Store menuGroupCompatibleStore, boolean postcodeCoveredByDelivery,
                @Nullable OrderMethod bestMatchStoreOrderMethod) {
            this.bestMatchStore = bestMatchStore;
            this.bestOpenStore = bestOpenStore;
            this.menuGroupCompatibleStore = menuGroupCompatibleStore;
            this.bestMatchStoreOrderMethod = bestMatchStoreOrderMethod;
            this.postcodeCoveredByDelivery = postcodeCoveredByDelivery;
            this.suggestCollectionInstead = false;
        }
        Outcome(@Nullable Store bestMatchStore, @Nullable Store bestOpenStore,
                @Nullable Store menuGroupCompatibleStore, boolean postcodeCoveredByDelivery,
                @Nullable OrderMethod bestMatchStoreOrderMethod, boolean suggestCollectionInstead) {
            this.bestMatchStore = bestMatchStore;
            this.bestOpenStore = bestOpenStore;
            this.menuGroupCompatibleStore = menuGroupCompatibleStore;
            this.bestMatchStoreOrderMethod = bestMatchStoreOrderMethod;
            this.postcodeCoveredByDelivery = postcodeCoveredByDelivery;
            this.suggestCollectionInstead = suggestCollectionInstead;
        }
    }

    /**
     * These fields are filled by DI.getAppComponent().inject(this) in the constructor and are null
     * before that call.
     */
    @Inject BusinessProfile businessProfile;
    @Inject StoreCache storeCache;
    @Inject StoreHelper storeHelper;
    @Inject Basket basket;
    @Inject UserDetailsCache userDetailsCache;
    @Inject WhitelabelApp app;
    @Inject UCUserChangeSelectedStore ucUserChangeSelectedStore;

    public UCUserPickBestStore(UseCaseDependencies dependencies) {
        // Passes null where the network use cases pass their endpoint file; requestRaw here never
        // calls the API.
        super(dependencies, null);
        DI.getAppComponent().inject(this);
    }

    @Override
    public Single<Outcome> requestRaw(Void request) {
        // fromCallable defers all work to subscription time, so each subscriber gets a fresh pick
        // from the cache as it stands then.
        return Single.fromCallable(() -> {
            // One timestamp is shared by every availability check in this run, so all stores are
            // judged at the same instant.
            DateTime now = Util.getCurrentTime();
            // determine the closest store via the order method
            Store bestMatchStore = null;
            Store bestOpenStore = null;
            Store menuGroupCompatibleStore = null;
            // Starts as COLLECTION; delivery picks and the first delivery fallback switch it to
            // DELIVERY, and only a collection menu-group match sets COLLECTION again.
            OrderMethod bestMatchOrderMethod = OrderMethod.COLLECTION;
            boolean postcodeCoveredByDelivery = false;

            // do we have items in the current basket
            boolean haveQueuedOrExistingBasketItems = !(basket.basketItemsArray == null || basket.basketItemsArray.length <= 0);

            // Closest first; every loop below relies on this order, so the first hit is the
            // nearest qualifying store.
            List<Store> orderedStoresByDistance = storeCache.getStoresByDistance();
            if (!orderedStoresByDistance.isEmpty()) {
                for (Store orderedStore : orderedStoresByDistance) {
                    // Delivery pass: a store qualifies when it is not on holiday and acceptsOrders
                    // for delivery at now, yet it may still be closed, which the next check
                    // separates.
                    if (!storeHelper.isOnHoliday(orderedStore) && storeHelper.acceptsOrders(orderedStore, OrderMethod.DELIVERY, now)) {
                        // Example: A (closest) accepts delivery but is closed, B accepts and is
                        // open; A becomes bestMatchStore, B becomes bestOpenStore, and without
                        // menu-group constraints the loop stops at B.
                        if (!storeHelper.isOpenFor(orderedStore, true, now)) {
                            // best match isn't open
                            if (bestMatchStore == null) {
                                bestMatchStore = orderedStore;
                                bestMatchOrderMethod = OrderMethod.DELIVERY;
                            }
                        } else {
                            // store accepts delivery orders AND is open
                            if (bestOpenStore == null) {
                                bestOpenStore = orderedStore;
                                bestMatchOrderMethod = OrderMethod.DELIVERY;
                            }
                            // Menu groups only constrain the choice when the business uses them
                            // and the basket already holds items; otherwise the first open
                            // delivering store ends the search.
                            if (businessProfile.useMenuGroups && haveQueuedOrExistingBasketItems) {
                                // A store with a different menu group is not taken, but the loop
                                // keeps looking at farther stores.
                                if (basket.menuGroupId == orderedStore.menuGroupId) {
                                    // ...as soon as we find a menu group match the user may want to go with this store rather than the closest one
                                    if (orderedStore == bestOpenStore || businessProfile.storePickerHasAllDeliveryingStores) {
                                        menuGroupCompatibleStore = orderedStore;
                                        break;
                                    }
                                }
                            } else {
                                // we're allowed to stomp over existing menu group and choose a new store
                                break; // since it IS open to deliver from
                            }
                        }
                    }
                }
                // if we couldn't find a good match for delivery
                if ((bestOpenStore == null && bestMatchStore == null) || (businessProfile.useMenuGroups && haveQueuedOrExistingBasketItems && menuGroupCompatibleStore == null)) {
                    // is there a store we can collect from?
                    for (Store orderedStore : orderedStoresByDistance) {
                        // Collection pass, run when delivery found nothing or a non-empty basket
                        // under menu groups still has no compatible store; it uses the same
                        // holiday and acceptsOrders test but no open check.
                        if (!storeHelper.isOnHoliday(orderedStore) && storeHelper.acceptsOrders(orderedStore, OrderMethod.COLLECTION, now)) {
                            // Only fills bestMatchStore if the delivery pass left it empty, so a
                            // closed delivery store found earlier keeps precedence.
                            if (bestMatchStore == null) {
                                bestMatchStore = orderedStore;
                            }
                            // Without menu-group constraints the nearest collection store is
                            // enough.
                            if (!businessProfile.useMenuGroups || !haveQueuedOrExistingBasketItems) {
                                break;
                            }
                            // With constraints, keep walking until a store shares the basket's
                            // menu group; if none does, bestMatchStore stays the nearest
                            // collection store.
                            if (basket.menuGroupId == orderedStore.menuGroupId) {
                                menuGroupCompatibleStore = orderedStore;
                                bestMatchOrderMethod = OrderMethod.COLLECTION;
                                break;
                            }
                        }
                    }
                }
            }
            // Final choice in priority order: the menu-group-compatible store (if the picker lists
            // all delivering stores or it accepts collection now), then the first open delivery
            // store, then what bestMatchStore already holds, then the fallbacks below.
            if(businessProfile.useMenuGroups && menuGroupCompatibleStore != null
                    && (businessProfile.storePickerHasAllDeliveryingStores || storeHelper.acceptsOrders(menuGroupCompatibleStore, OrderMethod.COLLECTION, now))){
                // prefer the store matching the basket's menu group
                bestMatchStore = menuGroupCompatibleStore;
            } else if (bestOpenStore != null) {
                // Overrides any closed store picked earlier in either pass.
                bestMatchStore = bestOpenStore;
            } else if (bestMatchStore == null) {
                // Fallbacks when no pass found a store, tried in this order: delivery now or later
                // today, then collection now or later today, then any store with a next delivery
                // opening. Holidays are not checked here, and a delivery pick sets the delivery order
                // method.
                if (!orderedStoresByDistance.isEmpty()) {
                    Store bestDeliveryOrCollectionStore = null;
                    for (Store deliveryStore : orderedStoresByDistance) {
                        // Unlike the passes above, a store that will accept delivery later today
                        // also counts here.
                        if (storeHelper.acceptsOrders(deliveryStore, OrderMethod.DELIVERY, now) || storeHelper.willAcceptOrdersToday(deliveryStore, OrderMethod.DELIVERY, now)) {
                            bestDeliveryOrCollectionStore = deliveryStore;
                            bestMatchOrderMethod = OrderMethod.DELIVERY;
                            break;
                        }
                    }
                    // Collection fallback only runs when no delivery store qualified; here
                    // bestMatchOrderMethod is still its COLLECTION default.
                    if (bestDeliveryOrCollectionStore == null) {
                        for (Store collectionStore : orderedStoresByDistance) {
                            if (storeHelper.acceptsOrders(collectionStore, OrderMethod.COLLECTION, now) || storeHelper.willAcceptOrdersToday(collectionStore, OrderMethod.COLLECTION, now)) {
                                bestDeliveryOrCollectionStore = collectionStore;
                                break;
                            }
                        }
                    }
                    if (bestDeliveryOrCollectionStore != null) {
                        bestMatchStore = bestDeliveryOrCollectionStore;
                    } else {
                        // doesn't care if it's open or not, just wants to deliver from the closest store
                        for (Store futureDeliveryStore : orderedStoresByDistance) {
                            // Last resort ignores current availability and takes the nearest store
                            // with any upcoming delivery opening; if none has one, bestMatchStore
                            // stays null.
                            if (storeHelper.hasNextOpenDelivery(futureDeliveryStore)) {
                                bestMatchStore = futureDeliveryStore;
                                bestMatchOrderMethod = OrderMethod.DELIVERY;
                                break;
                            }
                        }
                    }
                }
            }

            // This flag is independent of the pick: it is true as soon as any delivering store's
            // location data says canDeliver, and stores without location data are skipped.
            if(!orderedStoresByDistance.isEmpty()){
                // can any store deliver to the user's location?
                for (Store orderedStore : orderedStoresByDistance) {
                    if (orderedStore.hasDeliveries) {
                        if (orderedStore.getStoreUserLocationData() != null) {
                            if (orderedStore.getStoreUserLocationData().canDeliver) {
                                postcodeCoveredByDelivery = true;
                                break;
                            }
                        }
                    }
                }
            }

            // Flow 1 discards the pick above and returns the nearest store offering the order type
            // the user chose, as both best match and best open; availability is not checked, and
            // no such store gives the empty Outcome.
            if(userDetailsCache.areWeInFlow1()){
                boolean deliveryOrder = userDetailsCache.getOrderType() == F1OrderType.DELIVERY;
                for (Store orderedStore : orderedStoresByDistance) {
                    if(deliveryOrder && orderedStore.hasDeliveries){
                        return new Outcome(orderedStore, orderedStore, menuGroupCompatibleStore, postcodeCoveredByDelivery, OrderMethod.DELIVERY);
                    }
                    if(!deliveryOrder && orderedStore.hasCollections){
                        return new Outcome(orderedStore, orderedStore, menuGroupCompatibleStore, postcodeCoveredByDelivery, OrderMethod.COLLECTION);
                    }
                }
                return new Outcome(null, null, null, false, null);
            }
            else if(businessProfile.appInterfaceType == AppInterfaceType.ORDER_METHOD){
                // deliveryPicked is true only when the cached order method is not COLLECTION and
                // this run settled on DELIVERY; a null cached method can still pass true.
                if(storeCache.orderMethod == OrderMethod.COLLECTION || bestMatchOrderMethod != OrderMethod.DELIVERY){
                    return getBestOutcomeForOrderMethodFirstFlow(false, bestMatchStore, bestOpenStore, menuGroupCompatibleStore, postcodeCoveredByDelivery, orderedStoresByDistance);
                }
                return getBestOutcomeForOrderMethodFirstFlow(true, bestMatchStore, bestOpenStore, menuGroupCompatibleStore, postcodeCoveredByDelivery, orderedStoresByDistance);
            }
            // Default interface: return the pick as computed, or the empty Outcome when nothing
            // matched.
            if (bestMatchStore != null) {
                return new Outcome(bestMatchStore, bestOpenStore, menuGroupCompatibleStore, postcodeCoveredByDelivery, bestMatchOrderMethod);
            } else {
                return new Outcome(null, null, null, false, null);
            }
        });
    }

    /**
     * The branch is chosen by the deliveryPicked flag together with the cached order method.
     * bestOpenStore is the open store from the passes above. A null cached order method
     * gives an empty Outcome. Unlike requestRaw, availability here is read at DateTime.now() on
     * each check.
     */
    private Outcome getBestOutcomeForOrderMethodFirstFlow(boolean deliveryPicked, Store bestMatchStore,
                                                          Store bestOpenStore, Store menuGroupCompatibleStore,
                                                          boolean postcodeCoveredByDelivery, List<Store> orderedStoresByDistance){
        // Both stay false when no order method is cached, which drops straight to the empty
        // Outcome at the end.
        var isCollection = false;
        var isDelivery = false;
        if(storeCache.orderMethod != null){
            isCollection = storeCache.orderMethod == OrderMethod.COLLECTION;
            isDelivery = storeCache.orderMethod == OrderMethod.DELIVERY;
            // Delivery wanted and delivery picked: only the already-picked store is considered,
            // and it must offer and accept delivery now; no other store is searched.
            if(isDelivery && deliveryPicked){
                if(bestMatchStore != null && bestMatchStore.hasDeliveries
                        && storeHelper.acceptsOrders(bestMatchStore, OrderMethod.DELIVERY, DateTime.now())){
                    return new Outcome(bestMatchStore, bestOpenStore, menuGroupCompatibleStore, postcodeCoveredByDelivery, OrderMethod.DELIVERY);
                }
                return new Outcome(null, null, null, false, null);
            }
            // Delivery wanted but the run settled on collection: search again for the nearest
            // store that offers and accepts delivery now; if none does, fall through to the
            // collection suggestion below.
            if(isDelivery && !deliveryPicked){
                for (Store delOrderedStore : orderedStoresByDistance) {
                    if(delOrderedStore.hasDeliveries
                            && storeHelper.acceptsOrders(delOrderedStore, OrderMethod.DELIVERY, DateTime.now())){
                        return new Outcome(delOrderedStore, delOrderedStore, menuGroupCompatibleStore, postcodeCoveredByDelivery, OrderMethod.DELIVERY);
                    }
                }
            }
            // Collection wanted: the picked store is reused if it offers collection at all,
            // without checking that it accepts orders now; otherwise the nearest store accepting
            // collection now fills all three store slots.
            if(isCollection && !deliveryPicked){
                if(bestMatchStore != null && bestMatchStore.hasCollections){
                    return new Outcome(bestMatchStore, bestOpenStore, menuGroupCompatibleStore, postcodeCoveredByDelivery, OrderMethod.COLLECTION);
                }
                for (Store colOrderedStore : orderedStoresByDistance) {
                    if (colOrderedStore.hasCollections
                            && storeHelper.acceptsOrders(colOrderedStore, OrderMethod.COLLECTION, DateTime.now())) {
                        return new Outcome(colOrderedStore, colOrderedStore, colOrderedStore, postcodeCoveredByDelivery, OrderMethod.COLLECTION);
                    }
                }
                return new Outcome(null, null, null, false, null);
            }
            if(isCollection && deliveryPicked){
                for (Store colOrderedStore : orderedStoresByDistance) {
                    if (colOrderedStore.hasCollections
                            && storeHelper.acceptsOrders(colOrderedStore, OrderMethod.DELIVERY, DateTime.now())) {
                        return new Outcome(colOrderedStore, colOrderedStore, menuGroupCompatibleStore, postcodeCoveredByDelivery, OrderMethod.COLLECTION);
                    }
                }
            }
            // For delivery this is reached only when no delivering store was found; if the picked
            // store can take collection now, the result carries no store but sets
            // suggestCollectionInstead.
            if(isDelivery && bestMatchStore != null
                    && bestMatchStore.hasCollections
                    && storeHelper.acceptsOrders(bestMatchStore, OrderMethod.COLLECTION, DateTime.now())){
                return new Outcome(null, null, null, false, null, true);
            }

        }
        return new Outcome(null, null, null, false, null);
    }

}
