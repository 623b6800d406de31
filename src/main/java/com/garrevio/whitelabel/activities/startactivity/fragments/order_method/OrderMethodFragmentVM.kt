/*
 * Builds the list of ordering buttons for the order-method screen and runs the store-selection
 * flows behind them, reporting all results through viewState. getAllAvailableOrderingTypes merges
 * per-store flags, holiday checks from storeHelper, sub-stores, booking widgets and custom places
 * into OrderTypeHelper entries, either for one selected store or rolled up across every cached
 * store. setUserLocation leads to selectStore, which may clear the basket through
 * wipeBasketAndItemCache before signalling navigation. onCustomPlaceOrder goes through a basket
 * fetch to sendChangeStoreRequest. Progress is shown either through viewState flags or as keyed
 * entries added to and removed from progressStack.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.order_method

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.startactivity.ResourceProvider
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.fragments.StoreHelper
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketGet
import com.garrevio.whitelabel.logic.usecases.store.JStoreBookingWidgets
import com.garrevio.whitelabel.logic.usecases.store.JStoreSubStores
import com.garrevio.whitelabel.logic.usecases.store.SubStoreOrderMethod
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.basket.Basket
import com.garrevio.whitelabel.models.business.AppInterfaceType
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.categories.ItemCache
import com.garrevio.whitelabel.models.user.StoreCache
import com.garrevio.whitelabel.models.user.UserDetailsCache

import javax.inject.Inject

/**
 * Dependencies are shared caches and use cases; basket, ucBasketClear, itemCache and progressStack
 * are internal, so other code in the same module can reach them.
 */
class OrderMethodFragmentVM @Inject constructor(private val businessProfile: BusinessProfile,
                                                private val storeHelper: StoreHelper,
                                                private val storeCache: StoreCache,
                                                private val userDetailsCache: UserDetailsCache,
                                                private val ucUserSetLocation: UCUserSetLocation,
                                                private val ucUserChangeSelectedStore: UCUserChangeSelectedStore,
                                                internal val basket: Basket,
                                                internal val ucBasketClear: UCBasketClear,
                                                internal val itemCache: ItemCache,
                                                private val ucBasketGet: UCBasketGet,
                                                internal val progressStack: ProgressStack,
                                                private val resourceProvider: ResourceProvider) : ViewModel() {

    /**
     * The only output to the fragment. Each post is a fresh OrderMethodFragmentViewState carrying
     * just the fields named at that call, and postValue can be called from whatever thread a
     * subscribe callback runs on.
     */
    val viewState = MutableLiveData<OrderMethodFragmentViewState>()

    /**
     * With a store given, each flag describes only that store; with null, a flag is true when at
     * least one cached store qualifies. A store on holiday never counts. The result is posted to
     * viewState, not returned.
     */
    fun getAllAvailableOrderingTypes(selectedStore: Store?) {
        // Work out which order methods the selected store, or any store, offers.
        var canOrderToTable = false
        var canDeliver = false
        var canCollect = false
        var canOrderToRoom = false

        if (selectedStore != null) {
            canOrderToTable =
                selectedStore.hasOrderToTable
                    && !storeHelper.isOnHoliday(selectedStore)
                    && !selectedStore.hideOrderToTable
        } else {
            // Mapping to booleans and then checking contains(true) is an any-match: stores [table
            // on holiday, table open] map to [false, true], so table ordering is offered.
            canOrderToTable =
                storeCache.stores.map {
                    it.hasOrderToTable && !storeHelper.isOnHoliday(it) && !it.hideOrderToTable
                }.contains(true)
        }

        if (selectedStore != null) {
            // For businessId 181, a store with location data must also have the user inside its
            // delivery radius. For example, a store with deliveries, not on holiday, but with the
            // user outside the radius gives false. Without location data, or for any other
            // business, only hasDeliveries and the holiday check decide.
            canDeliver =
                if (businessProfile.businessId == 181) {
                    // For this business the user's location is checked against the selected store.
                    if (selectedStore.storeUserLocationData != null) {
                        // We have a store user location data, which means we have a place
                        // the user can check against.

                        // The answer is a little different, as we don't check location
                        // if we're on the all stores, but we do check location
                        // if we're drilled down into a store.
                        selectedStore.isUserInStoreDeliveryRadius
                            && selectedStore.hasDeliveries
                            && !storeHelper.isOnHoliday(selectedStore)
                    } else {
                        selectedStore.hasDeliveries
                            && !storeHelper.isOnHoliday(selectedStore)
                    }
                } else {
                    selectedStore.hasDeliveries && !storeHelper.isOnHoliday(selectedStore)
                }
        } else {
            // With no store selected, the delivery radius is never consulted; any cached store
            // with deliveries that is not on holiday is enough.
            canDeliver =
                storeCache.stores.map {
                    it.hasDeliveries && !storeHelper.isOnHoliday(it)
                }.contains(true)
        }

        if (selectedStore != null) {
            canCollect = selectedStore.hasCollections && !storeHelper.isOnHoliday(selectedStore)
        } else {
            canCollect =
                storeCache.stores.map {
                    it.hasCollections && !storeHelper.isOnHoliday(it)
                }.contains(true)
        }

        if (selectedStore != null) {
            canOrderToRoom =
                selectedStore.hasRoomOrdering
                    && !storeHelper.isOnHoliday(selectedStore)
                    && !selectedStore.hideTableOrderToRoom
        } else {
            // All stores.
            canOrderToRoom =
                storeCache.stores.map {
                    it.hasRoomOrdering && !storeHelper.isOnHoliday(it) && !it.hideTableOrderToRoom
                }.contains(true)
        }

        // The order of the adds below fixes the button order: delivery, collection, table, room,
        // then sub-stores, booking widgets and custom places.
        val orderTypes = ArrayList<OrderTypeHelper>()

        if (canDeliver) {
            orderTypes.add(
                OrderTypeHelper(
                    displayString = "Delivery",
                    orderMethod = OrderMethod.DELIVERY
                )
            )
        }

        if (canCollect) {
            // Only the label changes for businessId 1051; the entry still carries
            // OrderMethod.COLLECTION.
            val displayString = if (businessProfile.businessId == 1051) {
                "Takeaway"
            } else {
                "Collection"
            }

            orderTypes.add(
                OrderTypeHelper(
                    displayString = displayString,
                    orderMethod = OrderMethod.COLLECTION
                )
            )
        }

        if (canOrderToTable) {
            orderTypes.add(
                OrderTypeHelper(
                    displayString = "Order To Your Table",
                    orderMethod = OrderMethod.TABLE
                )
            )
        }

        if (canOrderToRoom) {
            orderTypes.add(
                OrderTypeHelper(
                    displayString = "Order from Room",
                    orderMethod = OrderMethod.ROOM_ORDER
                )
            )
        }

        // If we're on store list, then we could have subStores.
        if (businessProfile.appInterfaceType == AppInterfaceType.STORE_LIST && selectedStore != null) {
            // Sub-stores are added only in the STORE_LIST interface with a store selected. A null
            // result, meaning the store has no sub-store data, adds nothing.
            getSubStores(selectedStore)?.let { subStoresList ->
                orderTypes.addAll(subStoresList)
            }
        }

        // Add the booking widget buttons.
        val bookingWidgets = getBookingWidgets(selectedStore)
        // Booking widgets are added even with no store selected, because getBookingWidgets then
        // gathers them from all cached stores.
        if (bookingWidgets.isNotEmpty()) {
            orderTypes.addAll(bookingWidgets)
        }

        // Now for custom place orders we have something a little more complex.
        if (selectedStore != null) {
            // We're on a store landing, we will only ever have one type of custom place.

            if (selectedStore.hasCustomPlaceOrdersEnabled()
                && !storeHelper.isOnHoliday(selectedStore)
                && !selectedStore.hideTableOrderToCustomPlace) {

                // The selected store goes in stores so that the entry already names the one store
                // that offers this custom place.
                orderTypes.add(
                    OrderTypeHelper(
                        displayString = "Order To ${selectedStore.customPlaceSingular}",
                        orderMethod = OrderMethod.CUSTOM_PLACE_ORDER,
                        stores = listOf(selectedStore)
                    )
                )
            }
        } else {
            // No store selected, so several stores could offer different types of 'cp',
            // and they still need to be rolled up.

            // Let's chuck all stores that offer 'cp' orders into a temp list and then roll up.
            val tmpList = ArrayList<Store>()
            // This uses the same filter as the single-store branch: custom places enabled, not on
            // holiday and not hidden.
            storeCache.stores.forEach { store ->
                if (store.hasCustomPlaceOrdersEnabled() && !storeHelper.isOnHoliday(store) && !store.hideTableOrderToCustomPlace) {
                    tmpList.add(store)
                }
            }

            // Now let's roll these up.
            val rolledUpMap = LinkedHashMap<String, MutableList<Store>>()
            // LinkedHashMap keeps first-seen key order. For example, stores A and B with singular
            // "Lane" and C with "Pod" give {Lane: [A, B], Pod: [C]}, which becomes two buttons,
            // "Order To Lane" and "Order To Pod", each carrying its stores.
            tmpList.forEach { store ->
                val rollupKey = store.customPlaceSingular

                // Check to see if this stores singular place exists in our map.
                if (!rolledUpMap.containsKey(rollupKey)) {
                    rolledUpMap[rollupKey] = ArrayList()
                }

                rolledUpMap[rollupKey]!!.add(store)
            }

            // Now we have a list of display text that needs to be shown and a list of
            // stores that offer an action for them.
            rolledUpMap.keys.forEach { displayText ->
                orderTypes.add(
                    OrderTypeHelper(
                        displayString = "Order To $displayText",
                        orderMethod = OrderMethod.CUSTOM_PLACE_ORDER,
                        stores = rolledUpMap[displayText]
                    )
                )
            }
        }

        // The whole list goes out in one post, so the fragment receives every button at once.
        viewState.postValue(
            OrderMethodFragmentViewState(
                orderTypes = orderTypes.toList()
            )
        )
    }

    /**
     * Returns null when there is no store or its jStoreSubStores is null. Otherwise it returns a
     * list, which may be empty, with one entry per sub-store whose SubStoreOrderMethod maps to an
     * OrderMethod. Sub-store kinds not matched below are skipped.
     */
    private fun getSubStores(selectedStore: Store?): List<OrderTypeHelper>? {
        if (selectedStore != null) {
            val orders: ArrayList<OrderTypeHelper> = ArrayList<OrderTypeHelper>()

            val surrogateStores = selectedStore.jStoreSubStores
            if (surrogateStores != null) {
                // We have sub stores, so need to split them out.
                // Each is only offered when the store is neither on holiday nor paused.
                for (childStore in surrogateStores) {
                    when (childStore.orderMethod) {
                        SubStoreOrderMethod.TABLE -> {
                            // Every branch checks the parent selectedStore for holiday and
                            // orderPause, not the sub-store itself, so a paused parent yields an
                            // empty list.
                            if (!storeHelper.isOnHoliday(selectedStore) && !selectedStore.orderPause) {
                                addStore(orders, childStore, OrderMethod.TABLE)
                            }
                        }
                        SubStoreOrderMethod.DELIVERY -> {
                            if (!storeHelper.isOnHoliday(selectedStore) && !selectedStore.orderPause) {
                                addStore(orders, childStore, OrderMethod.DELIVERY)
                            }
                        }
                        SubStoreOrderMethod.COLLECTION -> {
                            if (!storeHelper.isOnHoliday(selectedStore) && !selectedStore.orderPause) {
                                addStore(orders, childStore, OrderMethod.COLLECTION)
                            }
                        }
                        SubStoreOrderMethod.ROOM -> {
                            if (!storeHelper.isOnHoliday(selectedStore) && !selectedStore.orderPause) {
                                addStore(orders, childStore, OrderMethod.ROOM_ORDER)
                            }
                        }
                        SubStoreOrderMethod.CUSTOM_PLACE -> {
                            if (!storeHelper.isOnHoliday(selectedStore) && !selectedStore.orderPause) {
                                addStore(orders, childStore, OrderMethod.CUSTOM_PLACE_ORDER)
                            }
                        }
                        else -> {
                        }
                    }
                }

                return orders.toList()
            }
        }

        return null
    }

    /**
     * The label comes from the sub-store's displayText, and the sub-store travels along as
     * surrogateStore, so the click handler knows which sub-store was chosen.
     */
    private fun addStore(
        surrogateStoreOrders: MutableList<OrderTypeHelper>,
        subStore: JStoreSubStores,
        orderMethod: OrderMethod) {
        surrogateStoreOrders.add(
            OrderTypeHelper(
                displayString = subStore.displayText,
                orderMethod = orderMethod,
                surrogateStore = subStore
            )
        )
    }

    /**
     * Collects booking widgets into a map keyed by widget type, so at most one button is made per
     * type. Widgets with a null or empty url are dropped.
     */
    private fun getBookingWidgets(store: Store?): List<OrderTypeHelper> {
        val urlMap = HashMap<String, JStoreBookingWidgets>()

        val storeBookingWidgets = store?.bookingWidgets

        if (!storeBookingWidgets.isNullOrEmpty()) {
            // We have booking widgets on a store. Lets use next:

            for (bookingWidget in storeBookingWidgets) {
                if (!bookingWidget.url.isNullOrEmpty()) {
                    // A later widget of the same type replaces an earlier one in the map.
                    urlMap[bookingWidget.type] = bookingWidget
                }
            }
        } else {
            // Only a store whose bookingWidgets is null returns early. A store with an empty list
            // falls through to the all-stores loop, just as a null store does.
            if (store != null && store.bookingWidgets == null) {
                // We have a store but it has no booking widget information.
                return emptyList()
            }

            // Now we go for all of our stores and add up the available booking widgets
            for (workingStore in storeCache.stores) {
                // Stores on holiday are skipped. Across stores the last qualifying widget of each
                // type wins: a widget of type x with url u1 on store 1 and type x with url u2 on
                // store 2 give one button with u2.
                if (!storeHelper.isOnHoliday(workingStore) && workingStore.bookingWidgets != null) {
                    val workingBookingWidgets = workingStore.bookingWidgets

                    if (workingBookingWidgets != null && workingBookingWidgets.isNotEmpty()) {
                        for (bookingWidget in workingBookingWidgets) {
                            if (!bookingWidget.url.isNullOrEmpty()) {
                                urlMap[bookingWidget.type] = bookingWidget
                            }
                        }
                    }
                }
            }
        }

        // HashMap iteration order is not defined, so the order of the booking buttons is not
        // fixed.
        val returnList = ArrayList<OrderTypeHelper>(urlMap.size)

        for (urlEntry in urlMap.entries) {
            // For businessId 1103 the label is fixed; otherwise it is the widget's buttonName. The
            // entry uses OrderMethod.COLLECTION, and bookingUrl is what marks it as a booking
            // link.
            val bookingOrderType = OrderTypeHelper(
                displayString = if (businessProfile.businessId == 1103) "Book a Table" else urlEntry.value.buttonName,
                orderMethod = OrderMethod.COLLECTION,
                bookingUrl = urlEntry.value.url

            )

            returnList.add(bookingOrderType)
        }

        return returnList
    }

    /**
     * Sets the user's location from the store's postcode and, on success, continues into
     * selectStore, which hides the progress when it finishes.
     */
    fun setUserLocation(store: Store) {
        // The second argument is the negation of hasNotificationTriggeredStartUp.
        val request = UCUserSetLocation.createRequest(
            store.postCode,
            !userDetailsCache.hasNotificationTriggeredStartUp()
        )

        // We've been triggered by an order now button, so show setting store as progress.
        viewState.postValue(
            OrderMethodFragmentViewState(
                showProgress = true
            )
        )

        // A true result hands over to selectStore with the progress still showing. A false result
        // hides the progress and shows an error message. The last callback also hides the
        // progress.
        ucUserSetLocation
            .requestAsync(request)
            .subscribe(
                { locationSet ->
                    if (locationSet) {
                        selectStore(store)
                    } else {
                        viewState.postValue(
                            OrderMethodFragmentViewState(
                                showProgress = false,
                                showProgressMessage = "Error occurred, please try again."
                            )
                        )
                    }
                },
                true,
                {
                    viewState.postValue(
                        OrderMethodFragmentViewState(
                            showProgress = false
                        )
                    )
                }
            )
    }

    /**
     * This is called when you have triggered an 'order now' on the screen and a store
     * has now verified the location as valid for the user.
     */
    private fun selectStore(store: Store) {
        // The delivery flag comes from the order method already held in storeCache; a null method
        // counts as not delivery.
        val deliveryOrdering = storeCache.orderMethod != null && storeCache.orderMethod == OrderMethod.DELIVERY
        val changeSelectedStoreRequest = UCUserChangeSelectedStore.createRequest(
            store.storeId,
            deliveryOrdering,
            storeHelper.getAnySubscriptionCycle(store)
        )

        // The basket is read before the request is sent, so the basket's state at call time
        // decides whether it will be wiped.
        val basketItems = basket.basketItemsArray
        val basketHasItems = basketItems != null && basketItems.isNotEmpty()
        val menuGroupId = basket.menuGroupId
        // A wipe is needed only when the menu groups differ and the basket has items. For example,
        // a basket on group 5 with 2 items and a store on group 7 gives true, while an empty
        // basket gives false whatever the groups.
        val basketNeedsToBeWiped = store.menuGroupId != menuGroupId && basketHasItems

        ucUserChangeSelectedStore
            .requestAsync(changeSelectedStoreRequest)
            .subscribe(
                { response ->
                    // This is triggered from an order now button where we have just checked location data.

                    viewState.postValue(
                        OrderMethodFragmentViewState(
                            showProgress = false
                        )
                    )

                    // A false response only hides the progress; no navigation happens.
                    if (response) {
                        if (basketNeedsToBeWiped) {
                            // When a wipe is needed, navigation waits until the basket has been
                            // cleared, inside wipeBasketAndItemCache.
                            wipeBasketAndItemCache(store, false)
                        } else {
                            viewState.postValue(
                                OrderMethodFragmentViewState(
                                    goToScreen = true
                                )
                            )
                        }
                    }
                },
                true,
                {
                    viewState.postValue(
                        OrderMethodFragmentViewState(
                            showProgress = false
                        )
                    )
                }
            )
    }

    @Deprecated("This was used when each custom place was represented by one button, and actually when clicking on it the store was auto selected.")
    fun onCustomPlaceOrder(store: Store) {
        // When both cached stores and the user have location data, the store change only waits for
        // a basket fetch. Otherwise the user's location is first set to the store's coordinates.
        if (storeCache.hasStoresUserLocationData() && userDetailsCache.hasUserLocation()) {
            // We have a UserLocation and stores have user location data, so check the basket.
            val basketPollKey = "changeStore"

            // The key "changeStore" is the same one that postChangeSelectedStoreRequest uses,
            // because entries are removed by key.
            progressStack.add(R.string.progress_check_basket, basketPollKey)

            ucBasketGet
                .requestAsync(null)
                .subscribe(
                    {
                        progressStack.remove(basketPollKey)
                        sendChangeStoreRequest(store)
                    },
                    false,
                    { progressStack.remove(basketPollKey) }
                )
        } else {
            // We don't have location data to check against, so set the user location
            // to the store's location.

            progressStack.add(R.string.progress_set_location, "setlocation")

            // On success the store's coordinates are also written into userDetailsCache before the
            // store change is sent.
            ucUserSetLocation
                .requestAsync(
                    UCUserSetLocation.createRequest(
                        store.longitude,
                        store.latitude
                    )
                )
                .subscribe(
                    { isSet ->
                        progressStack.remove("setlocation")
                        // When the location is not set, only the progress entry is removed and the
                        // flow stops.
                        if (isSet) {
                            userDetailsCache.longitude = store.longitude
                            userDetailsCache.latitude = store.latitude

                            // We're good to go, post the change store request now.
                            postChangeSelectedStoreRequest(store)
                        }
                    },
                    true,
                    { progressStack.remove("setlocation") }
                )
        }
    }

    /**
     * Fetches the basket under a progress entry and then sends the store change, the same steps as
     * the first branch of onCustomPlaceOrder.
     */
    private fun postChangeSelectedStoreRequest(store: Store) {
        // Check the basket before changing store.
        val basketPollKey = "changeStore"

        progressStack.add(R.string.progress_check_basket, basketPollKey)

        ucBasketGet
            .requestAsync(null)
            .subscribe(
                {
                    progressStack.remove(basketPollKey)
                    sendChangeStoreRequest(store)
                },
                false,
                { progressStack.remove(basketPollKey) }
            )
    }

    /**
     * Uses the table-service form of the change-store request. On success it tells the fragment to
     * open the menu for this store directly.
     */
    internal fun sendChangeStoreRequest(store: Store) {
        val changeStoreRequest =
            UCUserChangeSelectedStore.createRequestForTableService(
                store.storeId
            )

        // The progress text fills R.string.progress_selecting_store with the store-name string
        // chosen by businessProfile.getStoreNamePerNameModel(false).
        val progressMessage =
            resourceProvider
                .resource
                .getString(
                    R.string.progress_selecting_store,
                    resourceProvider
                        .resource
                        .getString(
                            businessProfile.getStoreNamePerNameModel(false)
                        )
                )

        val progressKey = "sendChangeStoreRequest"

        progressStack.add(progressMessage, progressKey)

        ucUserChangeSelectedStore
            .requestAsync(changeStoreRequest)
            .subscribe(
                {
                    // We've updated the selected store, so go straight to the stores menu.
                    progressStack.remove(progressKey)

                    // customPlaceSelectedStoreId tells the fragment which store's menu to open.
                    viewState.postValue(
                        OrderMethodFragmentViewState(
                            goStraightToMenu = true,
                            customPlaceSelectedStoreId = store.storeId
                        )
                    )
                },
                true,
                { progressStack.remove(progressKey) }
            )
    }

    /**
     * The showDeliveryCollect flag is set to true while the basket clear is in flight and set back
     * to false once it succeeds or fails.
     */
    private fun wipeBasketAndItemCache(selectedStore: Store, forDelivery: Boolean) {
        // Basket contains items, but the new order type has a different menu group id
        // so we're going to clear down the basket.

        viewState.postValue(
            OrderMethodFragmentViewState(
                showDeliveryCollect = true
            )
        )

        ucBasketClear
            .requestAsync(null)
            .subscribe(
                {
                    viewState.postValue(
                        OrderMethodFragmentViewState(
                            showDeliveryCollect = false
                        )
                    )

                    // The item cache is cleared only after the basket clear succeeds, and
                    // goToScreen is posted after that.
                    itemCache.clear()

                    viewState.postValue(
                        OrderMethodFragmentViewState(
                            goToScreen = true
                        )
                    )
                },
                true,
                {
                    // On failure the flag is only reset; nothing is cleared and no navigation
                    // happens.
                    viewState.postValue(
                        OrderMethodFragmentViewState(
                            showDeliveryCollect = false
                        )
                    )
                }
            )
    }

    /**
     * Returns the store only when the cache holds exactly one store and that store offers
     * collection but not order-to-table. In every other case it returns null.
     */
    fun isOnlyOneStoreDoingCollection(): Store? {
        val onlyOneStore =
            storeCache.stores.let { storeList ->
                if (storeList.size == 1) {
                    storeList[0]
                } else {
                    null
                }
            }

        if (onlyOneStore != null) {
            // Only hasOrderToTable and hasCollections decide. For example, a single store with
            // collections and no table ordering is returned, while one with both is not.
            if (!onlyOneStore.hasOrderToTable && onlyOneStore.hasCollections) {
                return onlyOneStore
            }
        }

        // Either there isn't exactly one store, or it doesn't only do collection.
        return null
    }
}
