/*
 * Creates a Stripe subscription for the selected store in two backend calls: first the Stripe
 * customer, then the subscription for OrdersCache's order id. It uses the payment method passed in
 * or the one handed over earlier. A progress entry tagged PS_TAG covers the chain and is removed
 * on success, on a false status and on an error. A false status ends in an error dialog, and
 * success goes to the caller's callback.
 */
package com.garrevio.whitelabel.util

import com.garrevio.whitelabel.R
import com.garrevio.whitelabel.activities.ActivityBase
import com.garrevio.whitelabel.contextstack.ContextStack
import com.garrevio.whitelabel.contextstack.DialogAction
import com.garrevio.whitelabel.contextstack.ProgressStack
import com.garrevio.whitelabel.logic.usecases.UCCreateStripeSubscription
import com.garrevio.whitelabel.logic.usecases.stripe.UCGetStripeCustomer
import com.garrevio.whitelabel.models.business.BusinessProfile
import com.garrevio.whitelabel.models.orders.OrdersCache
import com.garrevio.whitelabel.models.user.StoreCache
import com.stripe.android.model.StripeIntent

/**
 * Creates the member's Stripe subscription on the backend, with the payment method the card
 * strategy made, and keeps whether an SCA verification is under way.
 */
class StripeSubscriptionsHelper(
    private val ucGetStripeCustomer: UCGetStripeCustomer,
    private val ucCreateStripeSubscription: UCCreateStripeSubscription,
    private val storeCache: StoreCache,
    businessProfile: BusinessProfile,
    private val ordersCache: OrdersCache,
    private val progressStack: ProgressStack,
    private val contextStack: ContextStack<ActivityBase>
) {
    /**
     * Kept until replaced; used when createSubscription gets a null id.
     */
    private var paymentMethodId: String? = null
    var SCAVerificationInProgress = false

    /** The card strategy hands over its payment method id under this name. */
    fun setStripePaymentIntentClientSecret(paymentMethodId: String?) {
        this.paymentMethodId = paymentMethodId
    }

    /** Gets the Stripe customer, then the subscription; a null id uses the kept payment method. */
    fun createSubscription(paymentMethodId: String?, onCreated: (UCCreateStripeSubscription.Response) -> Unit) {
        // A store must be selected; its storeId is read without a null check.
        val store = storeCache.selectedStore
        progressStack.add(R.string.progress_creating_subscription, PS_TAG)
        ucGetStripeCustomer.requestAsync(UCGetStripeCustomer.Request(store.storeId)).subscribe({ customer ->
            if (!customer.result.status) {
                // Stops here, so no subscription is requested without a customer id.
                fail(customer.result.message)
                return@subscribe
            }
            val request = UCCreateStripeSubscription.Request()
            request.storeId = store.storeId
            request.orderId = ordersCache.freshOrderId
            request.customerId = customer.result.customerId
            // The argument wins; only a null argument falls back to the id kept by
            // setStripePaymentIntentClientSecret.
            request.paymentMethodId = paymentMethodId ?: this.paymentMethodId
            ucCreateStripeSubscription.requestAsync(request).subscribe({ sub ->
                if (sub.result.status) {
                    progressStack.remove(PS_TAG)
                    onCreated(sub)
                } else fail(sub.result.message)
            }, true, { progressStack.remove(PS_TAG) })
        }, true, { progressStack.remove(PS_TAG) })
    }

    /**
     * Removes the progress first, then shows a dialog. It uses fixed texts when the message is
     * null or empty. Otherwise it shows the backend message under the error title, which is null
     * when no context is on the stack.
     */
    private fun fail(message: String?) {
        progressStack.remove(PS_TAG)
        contextStack.submitDialog(if (message.isNullOrEmpty())
            DialogAction.getInstance(R.string.subscription_create_error_title, R.string.payment_authentication_step_error_dialog_message_unprocessed)
        else DialogAction.getInstance(contextStack.topContext?.getString(R.string.subscription_create_error_title), message))
    }

    companion object {
        private const val PS_TAG = "stripesubscription"

        /** Maps a payment intent status, quoted as a JSON value or not, old names included. */
        @JvmStatic
        fun getPaymentIntentStatusFromStringWithLegacySupport(status: String?): StripeIntent.Status? {
            // trim strips quote marks at both ends, so a quoted and an unquoted requires_action
            // map alike. The two older names map to their newer statuses, and an unknown or null
            // code gives null.
            return when (val code = status?.trim('"')) {
                "requires_source" -> StripeIntent.Status.RequiresPaymentMethod
                "requires_source_action" -> StripeIntent.Status.RequiresAction
                else -> StripeIntent.Status.values().firstOrNull { it.code == code }
            }
        }
    }
}
