package com.garrevio.whitelabel.activities.startactivity.fragments.order_method

/** One render of the order-method page; each state the view model posts sets only what changed. */
data class OrderMethodFragmentViewState(
    val orderTypes: List<OrderTypeHelper>? = null,
    val showProgress: Boolean = false,
    val showProgressMessage: String? = null,
    val goToScreen: Boolean = false,
    val showDeliveryCollect: Boolean = false,
    val goStraightToMenu: Boolean = false,
    val customPlaceSelectedStoreId: Int = 0
)
