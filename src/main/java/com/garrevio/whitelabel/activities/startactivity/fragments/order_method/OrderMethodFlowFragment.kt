/*
 * Shows the available order methods as animated buttons and sends the user's choice into the next
 * step of the start flow. onResume gets OrderMethodFragmentVM, renders its view state through
 * render, and asks it for the ordering types for selectedStore. render rebuilds the buttons, adds
 * and removes entries in the shared ProgressStack, and may open MainActivity. Each button handler
 * first writes the chosen OrderMethod into StoreCache. It then selects a store through
 * UCUserChangeSelectedStore or the view model, hands off to LocationFinderPresenter, or advances
 * the StartActivity pager. Injection happens in onViewCreated, which the fragment lifecycle runs
 * before onResume reads viewModelFactory.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.order_method

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.MainActivity
import com.garrevio.whitelabel.activities.startactivity.LocationFinderPresenter
import com.garrevio.whitelabel.activities.startactivity.StartActivity
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.di.DI
import com.garrevio.whitelabel.fragments.StoreHelper
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragmentForTable
import com.garrevio.whitelabel.logic.usecases.store.JStoreSubStores
import com.garrevio.whitelabel.logic.usecases.store.SubStoreOrderMethod
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore
import com.garrevio.whitelabel.logic.usecases.user.UCUserSetLocation
import com.garrevio.whitelabel.models.OrderMethod
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.business.Store
import com.garrevio.whitelabel.models.categories.ItemCache
import com.garrevio.whitelabel.models.user.StoreCache
import com.garrevio.whitelabel.models.user.UserDetailsCache
import com.garrevio.whitelabel.util.ViewModelFactory
import com.garrevio.whitelabel.util.gone
import com.garrevio.whitelabel.util.visible
import com.garrevio.whitelabel.views.SimpleWebViewDialog
import com.garrevio.whitelabel.views.StyledButton
import com.garrevio.whitelabel.views.TextViewStyled

import javax.inject.Inject

/**
 * Must be hosted by a StartActivity: several methods cast requireActivity() to it, and any other
 * host throws ClassCastException.
 */
class OrderMethodFlowFragment : Fragment() {

    @LayoutRes
    private val layout = R.layout.order_method_flow_fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layout, container, false)
    }


    /**
     * These lateinit fields are filled by DI.getAppComponent().inject in onViewCreated; reading
     * any of them earlier throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var progressStack: ProgressStack

    @Inject
    lateinit var userDetails: UserDetailsCache

    @Inject
    lateinit var storeCache: StoreCache

    @Inject
    lateinit var storeHelper: StoreHelper

    @Inject
    lateinit var itemCache: ItemCache

    @Inject
    lateinit var businessProfile: BusinessProfile

    @Inject
    lateinit var ucUserChangeSelectedStore: UCUserChangeSelectedStore

    @Inject
    lateinit var ucUserSetLocation: UCUserSetLocation

    /**
     * Created in onViewCreated rather than injected, because it needs the hosting StartActivity.
     */
    lateinit var locationPresenter: LocationFinderPresenter

    /**
     * Assigned in onResume. Buttons only exist after render, which onResume's observer triggers,
     * so click handlers can use it.
     */
    lateinit var viewModel: OrderMethodFragmentVM

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Null means no store has been chosen; most handlers branch on it. It is passed to the view
     * model on every resume and set by the sub-store handler and onGuestServices.
     */
    var selectedStore: Store? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the businessProfile check below and before onResume uses
        // viewModelFactory.
        DI.getAppComponent().inject(this)

        val tvSelectService = requireView().findViewById<TextViewStyled>(R.id.tvSelectService)
        // Hidden by default and shown again only when the business id check below matches.
        tvSelectService.gone()

        locationPresenter = LocationFinderPresenter(requireActivity() as StartActivity)
        // The presenter needs both the activity and a context before its table or room methods are
        // called.
        locationPresenter.attachContext(context)

        if (businessProfile.businessId == 766) {
            tvSelectService.visible()
        }
    }

    /**
     * Rebuilds the button list from scratch, so repeated renders never stack duplicate buttons,
     * and clears itemCache first. For each type a button is inflated, given a click handler, sized
     * by setMargins and given a grow-in animation. All animations start together at the end.
     */
    private fun loadTheOrderingTypes(orderTypes: List<OrderTypeHelper>) {
        itemCache.clear()
        val container = requireView().findViewById<LinearLayout>(R.id.llOrderTypesContainer)
        container.removeAllViews()

        // One slot per order type, filled at index i in the loop.
        val anims = arrayOfNulls<ObjectAnimator>(orderTypes.size)

        var i = 0
        for (orderType in orderTypes) {
            // Inflated with a null parent, so XML layout params are dropped; setMargins below
            // supplies new ones.
            val button = LayoutInflater.from(requireContext())
                .inflate(R.layout.order_type_button, null, false) as StyledButton

            button.text = orderType.displayString
            // A fresh id per button, because every button comes from the same layout.
            button.id = View.generateViewId()
            if (businessProfile.businessId == 766) {
                button.setTextColor( Color.parseColor("#5d5d5d"))
            }
            when (orderType.orderMethod) {
                OrderMethod.COLLECTION -> button.setOnClickListener { onCollectionOrder(it) }
                OrderMethod.DELIVERY -> button.setOnClickListener { onDeliveryOrder(it) }
                OrderMethod.TABLE -> button.setOnClickListener { onTableOrder(it) }
                OrderMethod.ROOM_ORDER -> button.setOnClickListener { onRoomOrder(it) }
                // Custom place ordering passes the type's store list instead of the clicked view.
                OrderMethod.CUSTOM_PLACE_ORDER -> button.setOnClickListener { onCustomPlaceOrder(orderType.stores) }
                else -> {
                }
            }
            // Each later setOnClickListener replaces the earlier one. A booking URL therefore wins
            // over a surrogate store, which wins over the order-method handler.
            if (orderType.surrogateStore != null) {
                button.setOnClickListener { onSurrogateStoreOrderingTypeClicked(orderType.surrogateStore!!) }
            }
            if (orderType.bookingUrl != null) {
                button.setOnClickListener {
                    // The platform query parameter is appended to the URL text as it stands.
                    val dialog = SimpleWebViewDialog.getInstance(
                        "${orderType.bookingUrl}?platform=android",
                        orderType.displayString
                    )
                    dialog.show(childFragmentManager, "simpleWebViewDialog")
                    // The dialog closes itself when it reports completion.
                    dialog.setOnCompleteCallback {
                        dialog.dismiss()
                    }
                }
            }

            //set margins
            setMargins(button, 16, if (i == 0) 0 else 8, 16, 0)

            // The button starts at zero size and fully transparent; the animator below grows it to
            // full size.
            button.scaleX = 0f
            button.scaleY = 0f
            button.alpha = 0f

            val animator = ObjectAnimator.ofFloat(button, View.SCALE_X, 0f, 1f)
            animator.interpolator = AccelerateDecelerateInterpolator()
            // 355 ms with an accelerate-decelerate curve. Because scaleY and alpha copy scaleX, at
            // scaleX 0.5 the button is half height and half opaque.
            animator.duration = 355L

            // scaleY and alpha follow the animated scaleX
            animator.addUpdateListener {
                button.scaleY = button.scaleX
                button.alpha = button.scaleX
            }

            anims[i] = animator

            // With a single collection type, when exactly one store does collection, the label is
            // replaced. A click still goes to onCollectionOrder, which picks that store.
            if (orderTypes.size == 1)
                when (orderType.orderMethod) {
                    OrderMethod.COLLECTION -> {
                        val storeDoingCollection = viewModel.isOnlyOneStoreDoingCollection()
                        if (storeDoingCollection != null) {
                            button.text = "Place Your Order"
                        }
                    }
                }
            // Inserted at index i, so the on-screen order matches the list order.
            container.addView(button, i)
            i++
        }

        // playTogether is called once per animator, so every button grows at the same time.
        val anim = AnimatorSet()
        for (k in orderTypes.indices) {
            anim.playTogether(anims[k])
        }
        anim.start()
    }

    /**
     * If the sub-store's store is not in storeCache, returns without changing any state. Otherwise
     * it records the store, maps the sub-store method onto the OrderMethod in storeCache (other
     * values leave it unchanged), and switches the user's selected store before opening
     * MainActivity.
     */
    private fun onSurrogateStoreOrderingTypeClicked(surrogateSubStore: JStoreSubStores) {
        val surStore = storeCache.getStore(surrogateSubStore.storeId) ?: return
        selectedStore = surStore
        //check which order type was selected
        when (surrogateSubStore.orderMethod) {
            SubStoreOrderMethod.TABLE -> storeCache.orderMethod = OrderMethod.TABLE
            SubStoreOrderMethod.DELIVERY -> storeCache.orderMethod = OrderMethod.DELIVERY
            SubStoreOrderMethod.COLLECTION -> storeCache.orderMethod = OrderMethod.COLLECTION
            SubStoreOrderMethod.ROOM -> storeCache.orderMethod = OrderMethod.ROOM_ORDER
            SubStoreOrderMethod.CUSTOM_PLACE -> storeCache.orderMethod = OrderMethod.CUSTOM_PLACE_ORDER
            else -> {
            }
        }

        // The message uses the business's store naming model for the store name.
        val progressMsg = getString(
            R.string.progress_selecting_store,
            getString(businessProfile.getStoreNamePerNameModel(false))
        )

        val tag = "selectingStoreTag"
        // The same tag is removed on both success and error, so the progress entry never stays
        // behind.
        progressStack.add(progressMsg, tag)

        // The table-service request is built for the chosen store whatever order method was mapped
        // above.
        val request = UCUserChangeSelectedStore.createRequestForTableService(selectedStore!!.storeId)
        ucUserChangeSelectedStore.requestAsync(request)
            .subscribe(
                {
                    progressStack.remove(tag)
                    //now start the activity
                    val intent = Intent(requireActivity() as StartActivity, MainActivity::class.java)
                    // NEW_TASK with CLEAR_TASK empties the task, so Back from MainActivity does
                    // not return to StartActivity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    requireActivity().startActivity(intent)
                },
                true,
                {
                    progressStack.remove(tag)
                }
            )

    }


    /**
     * Converts dp to pixels with the screen density and replaces the view's layout params with
     * full width and wrap-content height. For example, at density 1.33 a 16dp margin is 21.28,
     * truncated to 21 px.
     */
    private fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val displayMetrics = resources.displayMetrics
        val scale = displayMetrics.density
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val toPxFunction = { dp: Int -> (dp * scale).toInt() }
        layoutParams.setMargins(toPxFunction(left), toPxFunction(top), toPxFunction(right), toPxFunction(bottom))
        view.layoutParams = layoutParams
    }

    /**
     * Order of checks: an already selected store is used directly. Failing that, a single store
     * doing collection is used. Otherwise the pager moves on so the user can search for a store.
     */
    private fun onCollectionOrder(v: View) {
        storeCache.orderMethod = OrderMethod.COLLECTION

        if (selectedStore != null) {
            //user is already at store so just pass the details to PO
            viewModel.setUserLocation(selectedStore!!)
        } else {
            //check if only one store does collection
            val storeDoingCollection = viewModel.isOnlyOneStoreDoingCollection()
            if (storeDoingCollection != null) {
                // collection is done at only one store. There is no need for search
                viewModel.setUserLocation(storeDoingCollection)
            } else {
                // user didn't designate a store and more than one store does collection, so go to the next page
                val activity = (requireActivity() as StartActivity)
                activity.pagerGoToNextPage()
            }
        }
    }

    /**
     * With a selected store, the view model sets the user's location to it; without one, the
     * StartActivity pager advances to its next page.
     */
    private fun onDeliveryOrder(v: View) {
        storeCache.orderMethod = OrderMethod.DELIVERY

        if (selectedStore != null) {
            //user is already at store so just pass the details to PO
            viewModel.setUserLocation(selectedStore!!)
        } else if (selectedStore != null) {
            val activity = (requireActivity() as StartActivity)
            activity.pagerGoToPostCodeSearchFromOrderTypeList()
        } else {
            val activity = (requireActivity() as StartActivity)
            activity.pagerGoToNextPage()
        }
    }


    /**
     * A selected store wins. Otherwise a non-empty store list opens the store picker limited to
     * those stores, and a picked store opens MainActivity in a cleared task. A null or empty list
     * only shows a toast.
     */
    private fun onCustomPlaceOrder(stores: List<Store>?) {
        storeCache.orderMethod = OrderMethod.CUSTOM_PLACE_ORDER

        if (selectedStore != null) {
            //user is already at store so just pass the details to PO
            viewModel.setUserLocation(selectedStore!!)
        } else if (stores != null && stores.isNotEmpty()) {
            storeCache.orderMethod = OrderMethod.CUSTOM_PLACE_ORDER
            val storePickerDialog = StorePickerFragmentForTable()
            storePickerDialog.setDialogForCustomPlaceOrders()
            storePickerDialog.padForStatusBar()
            // The picker receives store ids, e.g. stores with ids 3 and 7 become the array [3, 7].
            storePickerDialog.setStoresToDisplay(stores.map { it.storeId }.toIntArray())
            storePickerDialog.showDialog(object : StorePickerFragmentForTable.StorePickerListener {
                override fun onStorePicked() {
                    val intent = Intent(requireActivity() as StartActivity, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }

                override fun onDialogDisplayed() {

                }

                override fun onDismiss() {

                }
            }, requireActivity().supportFragmentManager)
        } else {
            Toast.makeText(requireContext(), "Ups, something went wrong.", Toast.LENGTH_LONG).show()
        }

    }

    /**
     * A null store only shows a toast. Otherwise the store becomes selectedStore with TABLE
     * ordering, and the same store-change request used for surrogate stores runs before
     * MainActivity opens.
     */
    private fun onGuestServices(store: Store?) {
        if (store == null ) {
            Toast.makeText(requireContext(), "Error occurred, please try again later.", Toast.LENGTH_LONG).show()
            return
        }
        selectedStore = store
        storeCache.orderMethod = OrderMethod.TABLE

        if (selectedStore != null) {
            //user is already at store so just pass the details to PO
            val progressMsg = getString(
                R.string.progress_selecting_store,
                getString(businessProfile.getStoreNamePerNameModel(false))
            )

            val tag = "selectingStoreTag"
            progressStack.add(progressMsg, tag)

            val request =
                UCUserChangeSelectedStore.createRequestForTableService(selectedStore!!.storeId)
            ucUserChangeSelectedStore.requestAsync(request)
                .subscribe(
                    {
                        progressStack.remove(tag)
                        //now start the activity
                        val intent = Intent(
                            requireActivity() as StartActivity,
                            MainActivity::class.java
                        )
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        requireActivity().startActivity(intent)
                    },
                    true,
                    {
                        progressStack.remove(tag)
                    }
                )

        }
    }

    /**
     * With a store already selected, the user's selected store is changed on the server side
     * through the use case and MainActivity opens on success. Without one, the presenter's table
     * flow lets the user pick a store.
     */
    private fun onRoomOrder(v: View) {
        storeCache.orderMethod = OrderMethod.ROOM_ORDER

        if (selectedStore != null) {
            //user is already at store so just pass the details to PO
            val progressMsg = getString(
                R.string.progress_selecting_store,
                getString(businessProfile.getStoreNamePerNameModel(false))
            )

            val tag = "selectingStoreTag"
            progressStack.add(progressMsg, tag)

            val request =
                UCUserChangeSelectedStore.createRequestForTableService(selectedStore!!.storeId)
            ucUserChangeSelectedStore.requestAsync(request)
                .subscribe(
                    {
                        progressStack.remove(tag)
                        //now start the activity
                        val intent = Intent(
                            requireActivity() as StartActivity,
                            MainActivity::class.java
                        )
                        intent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        requireActivity().startActivity(intent)
                    },
                    true,
                    {
                        progressStack.remove(tag)
                    }
                )

        } else {
            //there is no store selected. So display store picker dialog
            locationPresenter.onStorePickedCallback {
                val intent = Intent(requireActivity() as StartActivity, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                requireActivity().startActivity(intent)
            }
            locationPresenter.onOrderToYourTableTapped()
        }
    }

    /**
     * The pick callback is always registered first. A selected store goes straight to the
     * presenter's table selection; otherwise the presenter starts its own store search.
     */
    private fun onTableOrder(v: View) {
        storeCache.orderMethod = OrderMethod.TABLE
        locationPresenter.onStorePickedCallback {
            val intent = Intent(requireActivity() as StartActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            requireActivity().startActivity(intent)
        }
        if (selectedStore != null) {
            locationPresenter.selectStoreForTableOrdering(selectedStore!!)
        } else {
            locationPresenter.onOrderToYourTableTapped()
        }

    }

    /**
     * Applies a view state in a fixed order: buttons, custom place shortcut, progress entries,
     * basket notice, navigation. The custom place shortcut and a non-null showProgressMessage both
     * return early and skip every later step.
     */
    private fun render(viewState: OrderMethodFragmentViewState) {
        if (viewState.orderTypes != null) {
            loadTheOrderingTypes(viewState.orderTypes)
        }

        if (viewState.goStraightToMenu) {
            // Only a positive id triggers the shortcut. Unlike onCustomPlaceOrder, no store id
            // list is given to the picker here.
            if (viewState.customPlaceSelectedStoreId > 0) {
                val storePickerDialog = StorePickerFragmentForTable()
                storePickerDialog.setDialogForCustomPlaceOrders()
                storePickerDialog.padForStatusBar()
                storePickerDialog.showDialog(object : StorePickerFragmentForTable.StorePickerListener {
                    override fun onStorePicked() {
                        val intent = Intent(requireActivity() as StartActivity, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }

                    override fun onDialogDisplayed() {
                    }

                    override fun onDismiss() {

                    }
                }, requireActivity().supportFragmentManager)
                return
            }
        }

        if (viewState.showProgress) {
            val progressMsg = getString(
                R.string.progress_selecting_store,
                getString(businessProfile.getStoreNamePerNameModel(false))
            )
            // This tag differs from "selectingStoreTag" used by the click handlers, so the two
            // progress entries are added and removed independently.
            progressStack.add(progressMsg, "selectingStore")
        } else {
            progressStack.remove("selectingStore")
        }

        if (viewState.showProgressMessage != null) {
            return
        }

        if (viewState.showDeliveryCollect) {
            // Shown while the view model reports a delivery or collection change; removed by the
            // next state without the flag.
            progressStack.add(R.string.progress_basket_change, "wipeBasket")
        } else {
            progressStack.remove("wipeBasket")
        }

        // Opens MainActivity in a cleared task, the same as a successful store selection.
        if (viewState.goToScreen) {
            val intent = Intent(requireActivity() as StartActivity, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }

    }

    override fun onResume() {
        super.onResume()

        // ViewModelProviders.of(this) returns the same view model instance across resumes of this
        // fragment, so state survives pauses.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(OrderMethodFragmentVM::class.java)

        // Bound to viewLifecycleOwner, so updates stop once the fragment's view is destroyed. The
        // previous resume's observer is dropped first, so each state renders once.
        viewModel.viewState.removeObservers(viewLifecycleOwner)
        viewModel.viewState.observe(viewLifecycleOwner, Observer { render(it) })

        // Runs on every resume, so returning to the fragment reloads the types and rebuilds the
        // buttons through render.
        viewModel.getAllAvailableOrderingTypes(selectedStore)
    }
}
