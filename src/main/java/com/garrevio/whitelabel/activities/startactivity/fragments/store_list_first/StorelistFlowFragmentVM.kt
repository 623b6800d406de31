/*
 * View model of the start pager's store list. stores() filters the shared StoreCache by its order
 * method. selectStore chains two requests: the location from the store's postcode, then the store
 * selection. When the basket must be wiped, a basket clear and an item cache clear follow before
 * anything is posted.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.garrevio.whitelabel.fragments.StoreHelper
import com.garrevio.whitelabel.logic.usecases.basket.UCBasketClear
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.basket.Basket
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.categories.ItemCache
import com.garrevio.whitelabel.models.user.StoreCache
import com.garrevio.whitelabel.models.user.UserDetailsCache

/** Lists the stores for the chosen order method. Sets the user's location to the tapped store and selects it, wiping a basket of another menu group. */
class StorelistFlowFragmentVM(private val storeCache: StoreCache,
                              private val storeHelper: StoreHelper,
                              private val userDetailsCache: UserDetailsCache,
                              private val ucUserSetLocation: UCUserSetLocation,
                              private val ucUserChangeSelectedStore: UCUserChangeSelectedStore,
                              private val basket: Basket,
                              private val ucBasketClear: UCBasketClear,
                              private val itemCache: ItemCache,
                              businessProfile: BusinessProfile) : ViewModel() {

    /** Posts true once the tapped store is selected. */
    val storeSelected = MutableLiveData<Boolean>()

    /** The cached stores that offer the chosen order method, by the order-method page's rules; all without one. */
    fun stores(): List<Store> = storeCache.stores.filter {
        // Example: A delivers, B only collects, C delivers but is on holiday. DELIVERY gives [A],
        // COLLECTION gives [B], and a null or other method keeps all three.
        when (storeCache.orderMethod) {
            OrderMethod.DELIVERY -> it.hasDeliveries && !storeHelper.isOnHoliday(it)
            OrderMethod.COLLECTION -> it.hasCollections && !storeHelper.isOnHoliday(it)
            else -> true
        }
    }

    fun selectStore(store: Store) {
        val request = UCUserSetLocation.createRequest(store.postCode, !userDetailsCache.hasNotificationTriggeredStartUp())
        // A false result ends the chain, and storeSelected is never posted.
        ucUserSetLocation.requestAsync(request).subscribe({ locationSet ->
            if (locationSet) changeSelectedStore(store)
        }, true, { })
    }

    private fun changeSelectedStore(store: Store) {
        val basketItems = basket.basketItemsArray
        // Decided from the basket at the time of the tap: 2 items in menu group 5 and a store in
        // group 7 need wiping; a null or empty basket, or the same group, doesn't.
        val basketNeedsToBeWiped = basketItems != null && basketItems.isNotEmpty() && basket.menuGroupId != store.menuGroupId
        // The delivery flag is true only for DELIVERY; COLLECTION and a null method both send
        // false.
        val request = UCUserChangeSelectedStore.createRequest(
            store.storeId,
            storeCache.orderMethod == OrderMethod.DELIVERY,
            storeHelper.getAnySubscriptionCycle(store)
        )
        ucUserChangeSelectedStore.requestAsync(request).subscribe({ selected ->
            if (selected && basketNeedsToBeWiped) {
                // The item cache is cleared after the basket, so items of the old menu group
                // aren't kept, and the selection is posted only inside the clear's first callback.
                ucBasketClear.requestAsync(null).subscribe({
                    itemCache.clear()
                    // postValue can be called from any thread and delivers the value on the main
                    // thread.
                    storeSelected.postValue(true)
                }, true, { })
            } else if (selected) {
                storeSelected.postValue(true)
            }
        }, true, { })
    }
}
