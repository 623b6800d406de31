/*
 * Builds the account screen: the user's name and email, a loyalty or refer-a-friend balance block,
 * and a vertical list of action buttons whose rows split the list's height evenly. Once injection
 * is done, onViewCreated works out driver and card-payment flags and waits for the first layout to
 * build the adapter. getAccountButtons decides which rows exist, and invalidateAccountButtons
 * counts the same rows so each gets its share of the height; the two must change together. In
 * onResume the fragment subscribes to the member summary, basket and orders caches, which trigger
 * rebuilding the buttons, redrawing the loyalty counters or fetching a fresh member summary.
 */
package com.garrevio.whitelabel.fragments.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garrevio.whitelabel.Analytics;
import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.StyleConstants;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.FragmentBase;
import com.garrevio.whitelabel.fragments.addresses.DeliveryAddressesListFragment;
import com.garrevio.whitelabel.fragments.memberprofile.EditMemberProfileFragment;
import com.garrevio.whitelabel.fragments.pastorders.MyOrdersFragment;
import com.garrevio.whitelabel.fragments.paymentcards.StoredPaymentCardsFragment;
import com.garrevio.whitelabel.fragments.refer.ReferFriendInfoFragment;
import com.garrevio.whitelabel.fragments.subscription.SubscriptionHolidaysFragment;
import com.garrevio.whitelabel.fragments.subscriptions.SubscriptionsFragment;
import com.garrevio.whitelabel.logic.usecases.orders.UCMyOrdersGet;
import com.garrevio.whitelabel.logic.usecases.subscription.UCCancelSubscription;
import com.garrevio.whitelabel.logic.usecases.user.UCUserGetMemberSummary;
import com.garrevio.whitelabel.logic.usecases.user.UCUserLogout;
import com.garrevio.whitelabel.models.basket.Basket;
import com.garrevio.whitelabel.models.basket.LoyaltySystem;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.CancelSubscriptionAction;
import com.garrevio.whitelabel.models.business.OrderTimeModel;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.orders.OrdersCache;
import com.garrevio.whitelabel.models.user.MemberSummaryCache;
import com.garrevio.whitelabel.models.user.MemberSummaryData;
import com.garrevio.whitelabel.models.user.StoreCache;
import com.garrevio.whitelabel.models.user.UserDetailsCache;
import com.garrevio.whitelabel.util.PriceFormatter;
import com.garrevio.whitelabel.util.Util;
import com.garrevio.whitelabel.youmesushistyling.activities.DriverActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public final class AccountFragment extends FragmentBase {
    /**
     * True when at least one store in storeCache can manage Stripe, Realex or Square cards; it
     * decides both the stored cards row and one unit of the row count.
     */
    private boolean acceptPayments;

    @Inject
    UserDetailsCache userDetailsCache;
    @Inject
    UCUserLogout ucUserLogout;
    @Inject
    ProgressStack progressStack;
    @Inject
    UCUserGetMemberSummary ucUserGetMemberSummary;
    @Inject
    StoreCache storeCache;
    @Inject
    MemberSummaryCache memberSummaryCache;
    @Inject
    BusinessProfile businessProfile;
    @Inject
    StyleConstants styleConstants;
    @Inject
    Basket basket;
    @Inject
    OrdersCache ordersCache;
    @Inject
    UCCancelSubscription ucCancelSubscription;
    @Inject
    UCMyOrdersGet ucMyOrdersGet;

    @Inject
    Analytics analytics;
    @Inject
    Constants constants;

    @BindView(R.id.tvUserName) TextView tvUserName;
    @BindView(R.id.tvUserEmail) TextView tvUserEmail;
    @BindView(R.id.rootLoyaltyPoints) ViewGroup rootLoyaltyPoints;
    @BindView(R.id.divLoyaltyPoints) View divLoyaltyPoints;
    @BindView(R.id.tvLoyaltyPointsLabel) TextView tvLoyaltyPointsLabel;
    @BindView(R.id.tvLoyaltyPointsCount) TextView tvLoyaltyPointsCount;
    @BindView(R.id.tvSelectedStoresOnlyInfo) TextView tvSelectedStoresOnlyInfo;
    @BindView(R.id.rvButtons) RecyclerView rvButtons;

    private AccountButtonsRVAdapter adapter;
    private boolean isDriver;
    /**
     * Remembers whether the last built list had a cancel subscription row, so the basket observer
     * rebuilds only when basket.hasSubscription differs from what is shown.
     */
    private boolean showCancelSubscription;

    /**
     * The tab index goes into the base arguments bundle and is read back through getTabIndex when
     * the toolbar title is set.
     */
    public static AccountFragment getInstance(int tabIndex) {
        AccountFragment fragment = new AccountFragment();
        Bundle argsBundle = FragmentBase.createBaseArgs(tabIndex);
        fragment.setArguments(argsBundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // Views are bound and dependencies injected before anything below reads the caches or
        // writes to the text views.
        ButterKnife.bind(this, view);
        DI.getAppComponent().inject(this);

        String userName = userDetailsCache.getFirstName() + " " + userDetailsCache.getLastName();
        String userEmail = userDetailsCache.getEmail();
        tvUserName.setText(userName);
        tvUserEmail.setText(userEmail);

        setToolbarTitle(getTabIndex(), null);
        analytics.screenHit("Account Fragment");

        // Stored in a field because getAccountButtons and the row count both read it after layout,
        // not only here.
        isDriver = userDetailsCache.isDriverLoggedIn();

        // An empty store list leaves this false; the loop stops at the first store that supports
        // any of the three card types.
        acceptPayments = false;
        List<Store> stores = storeCache.getStores();
        for (Store store : stores) {
            if (store.canManageStripeCards() || store.canManageRealexCards() || store.canManageSquareCards()) {
                acceptPayments = true;
                break;
            }
        }

        // The button list needs the RecyclerView's measured height, so wait for the first layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes it run once; otherwise every later layout
                    // pass would build and set a new adapter.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    invalidateAccountButtons();
                }
        });
    }

    /**
     * Also called after a cancel and from the observers, so it rebuilds a new adapter with the
     * current flags each time. Example: a non-driver with card payments and no other extras counts
     * 4 + 1 = 5 rows, so a 600 px list gives 120 px rows. The count starts at 4 or 5, so the
     * adapter's division is never by zero.
     */
    public void invalidateAccountButtons() {
        // Expected number of buttons, used to size each row to fill the list height.
        int numberButtons = 0;
        numberButtons = isDriver ? numberButtons + 5 : numberButtons + 4;
        if (acceptPayments) numberButtons = numberButtons + 1;
        // Matches the "Subscriptions" row that getAccountButtons adds when businessId is 267.
        if (businessProfile.businessId == 267) numberButtons = numberButtons + 1;
        // The refer, subscription holidays and cancel subscription rows, as getAccountButtons adds them.
        if (businessProfile.getLoyaltySystem() == LoyaltySystem.REFER) numberButtons = numberButtons + (userDetailsCache.requiresMobileVerification() ? 2 : 1);
        if (storeCache.getSelectedStore() != null && storeCache.getSelectedStore().orderTimeModel == OrderTimeModel.SUBSCRIPTION) numberButtons = numberButtons + 1;
        if (basket.hasSubscription) numberButtons = numberButtons + 1;

        // rvButtons.getHeight() is only meaningful after layout, which is why the first call waits
        // for the global layout listener.
        adapter = new AccountButtonsRVAdapter(getAccountButtons(), rvButtons.getHeight(), numberButtons, constants);
        rvButtons.setLayoutManager(new LinearLayoutManager(getContext()));
        rvButtons.setAdapter(adapter);
    }

    /**
     * Row order here is the order shown on screen; each row's action is a lambda that the adapter
     * calls on tap. Any row added or made conditional here also needs a matching change to the
     * count in invalidateAccountButtons, or rows will overflow or leave a gap.
     */
    public List<AccountButton> getAccountButtons() {
        List<AccountButton> buttons = new ArrayList<>();

        // The main color is read but not passed to any row; only the cancel and logout rows take
        // an explicit color.
        int mainColor = styleConstants.COLOR_BASE_LIGHTER.get();
        int logoutColor = ContextCompat.getColor(getContext(), R.color.logout_red);

        if (isDriver) {
            buttons.add(new AccountButton(getString(R.string.account_fragment_button_start_driver_shift), () -> {
                DriverActivity.redirect(getActivityBase());
            }));
        }

        if (businessProfile.getLoyaltySystem() == LoyaltySystem.REFER && userDetailsCache.requiresMobileVerification()) {
            buttons.add(new AccountButton(getString(R.string.account_fragment_button_verify_mobile_number), () -> AccountFragment.this.onVerifyMobileNumber()));
        }

        buttons.add(new AccountButton(getString(R.string.account_fragment_button_edit_member_profile), () -> performUiEvent(EditMemberProfileFragment.class)));

        if (businessProfile.getLoyaltySystem() == LoyaltySystem.REFER) {
            buttons.add(new AccountButton(getString(R.string.account_fragment_button_invite_friends), () -> performUiEvent(ReferFriendInfoFragment.class)));
        }

        buttons.add(new AccountButton(getString(R.string.account_fragment_button_my_orders), () -> performUiEvent(MyOrdersFragment.class)));

        if (storeCache.getSelectedStore() != null && storeCache.getSelectedStore().orderTimeModel == OrderTimeModel.SUBSCRIPTION) {
            buttons.add(new AccountButton(getString(R.string.account_fragment_button_my_subscription_holidays), () -> performUiEvent(SubscriptionHolidaysFragment.class)));
        }

        buttons.add(new AccountButton(getString(R.string.account_fragment_button_delivery_addresses), () -> performUiEvent(DeliveryAddressesListFragment.class)));

        if (businessProfile.businessId == 267) {
            buttons.add(new AccountButton("Subscriptions", () -> performUiEvent(SubscriptionsFragment.class)));
        }

        if (acceptPayments) {
            buttons.add(new AccountButton(getString(R.string.account_fragment_button_stored_payment_cards), () -> performUiEvent(StoredPaymentCardsFragment.class)));
        }

        // Recorded at build time so the basket observer in onResume can compare against it.
        showCancelSubscription = basket.hasSubscription;
        if (showCancelSubscription) {
            buttons.add(new AccountButton(getString(R.string.account_fragment_button_cancel_subscription), this::onCancelSubscription, logoutColor, false));
        }

        // Log out is always the last row and the only one built with true as the final flag.
        buttons.add(new AccountButton(getString(R.string.account_fragment_button_log_out), () -> onButtonLogout(), logoutColor, true));

        return buttons;
    }

    /**
     * Does nothing unless a store is selected and it defines a cancel action. MEMBER_ENABLED asks
     * for confirmation and cancels through the use case; TELEPHONE shows the store's phone number
     * and can offer to dial it.
     */
    public void onCancelSubscription() {
        Store store = storeCache.getSelectedStore();
        if (store != null && store.cancelSubscriptionAction != null) {
            if (store.cancelSubscriptionAction == CancelSubscriptionAction.MEMBER_ENABLED) {
                String positive = getString(R.string.subscription_cancel_subscription_button);
                String negative = getString(R.string.cancel);
                MaterialDialog.ButtonCallback buttonCallback = new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);

                        // The "cancelsub" key pairs this add with the removes in both callbacks
                        // below.
                        progressStack.add(R.string.progress_cancelling_subscription, "cancelsub");
                        ucCancelSubscription.requestAsync(null)
                                .subscribe(success -> {
                                    progressStack.remove("cancelsub");
                                    // After a successful cancel, drop the cancel row and reload the
                                    // member summary so the account screen reflects it.
                                    if (success) {
                                        // Clearing the flag before rebuilding makes
                                        // getAccountButtons drop the cancel row and the count lose
                                        // one unit together.
                                        basket.hasSubscription = false;
                                        invalidateAccountButtons();
                                        sendUserGetMemberSummaryRequest();
                                    }
                                }, true, () -> progressStack.remove("cancelsub"));
                    }
                };
                showInfoDialogWithTwoButtons(R.string.subscription_cancel_subscription_title, R.string.subscription_cancel_subscription_message, positive, negative, buttonCallback);
            } else if (store.cancelSubscriptionAction == CancelSubscriptionAction.TELEPHONE) {
                // A null or empty phone number shows no dialog at all, so the tap has no visible
                // effect.
                if (store.contactPhoneNumber != null && !store.contactPhoneNumber.isEmpty()) {
                    String phoneNumber = store.contactPhoneNumber.trim();
                    boolean canDialNumber = Util.canDialNumber(getContext(), phoneNumber);
                    String title = getString(R.string.account_fragment_cancel_subscription_dialog_title);
                    String message = getString(R.string.account_fragment_cancel_subscription_dialog_body, phoneNumber);
                    // When the device cannot dial the number, a null positive label is passed
                    // instead of a call label, and the message still shows the trimmed number.
                    String positive = canDialNumber ? getString(R.string.account_fragment_cancel_subscription_dialog_call) : null;
                    String negative = getString(R.string.cancel);
                    showInfoDialogWithTwoButtons(title, message, positive, negative, true, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            Util.dialNumber(getContext(), phoneNumber);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            super.onNegative(dialog);
                            dialog.cancel();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The summary cache emits a number: 0 redraws the loyalty counters and 1 rebuilds the
        // button list; other values are ignored.
        compositeSubscription.add(memberSummaryCache.obsOnMain()
                .subscribe(arg -> {
                    if (arg.equals(0)) invalidateCounters();
                    else if (arg.equals(1)) invalidateAccountButtons();
                }));

        // Rebuilds only on a change in subscription state, not on every basket emission.
        compositeSubscription.add(basket.obsOnMain().subscribe(b -> {
            if (showCancelSubscription != basket.hasSubscription) invalidateAccountButtons();
        }));

        // An emission of 0 from the orders cache triggers a fresh member summary request.
        compositeSubscription.add(ordersCache.obsOnMain().subscribe(cnt -> {
            if (cnt.equals(0)) {
                sendUserGetMemberSummaryRequest();
            }
        }));

        // Requested on every resume, so the counters refresh each time the screen returns.
        sendUserGetMemberSummaryRequest();
    }

    /**
     * Reads the cached summary, which may be null; setLoyaltyPointsCount then hides the block.
     */
    public void invalidateCounters() {
        MemberSummaryData memberSummaryData = memberSummaryCache.getMemberSummaryData();
        setLoyaltyPointsCount(memberSummaryData);
    }

    /**
     * POINTS and ORDERS show a count only when it is above zero, and otherwise hide the divider,
     * label and count. REFER shows the refer balance and a store restriction note. Any other case,
     * including a null summary or loyalty system, hides all four views.
     */
    public void setLoyaltyPointsCount(MemberSummaryData memberSummaryData) {
        LoyaltySystem loyaltySystem = businessProfile.getLoyaltySystem();
        if (memberSummaryData != null && loyaltySystem != null &&
                (loyaltySystem == LoyaltySystem.POINTS || loyaltySystem == LoyaltySystem.ORDERS)) {

            divLoyaltyPoints.setVisibility(View.VISIBLE);
            tvLoyaltyPointsLabel.setVisibility(View.VISIBLE);
            tvLoyaltyPointsCount.setVisibility(View.VISIBLE);
            tvSelectedStoresOnlyInfo.setVisibility(View.GONE);

            // Falls back to "Points" when the name is null or empty, so the substring below always
            // has a first character.
            String loyaltyPointsName = businessProfile.loyaltyPointsName != null && !businessProfile.loyaltyPointsName.isEmpty() ? businessProfile.loyaltyPointsName : "Points";
            // Upper-cases only the first character: "stars" becomes "Stars".
            loyaltyPointsName = loyaltyPointsName.substring(0,1).toUpperCase() + loyaltyPointsName.substring(1);
            tvLoyaltyPointsLabel.setText(loyaltyPointsName + ": ");

            // Example: 120 points with a points value of 1.2 fill the formatted string with "120"
            // and the formatted value from PriceFormatter.
            if (loyaltySystem == LoyaltySystem.POINTS && memberSummaryData.loyaltyPoints > 0) {
                tvLoyaltyPointsCount.setText(getString(R.string.account_fragment_loyalty_points_value, String.valueOf(memberSummaryData.loyaltyPoints), PriceFormatter.format(memberSummaryData.pointsValue)));
            } else if (loyaltySystem == LoyaltySystem.ORDERS && memberSummaryData.orderPoints > 0) {
                tvLoyaltyPointsCount.setText(String.valueOf(memberSummaryData.orderPoints));
            } else {
                // A zero count hides the row but leaves the label text set above.
                divLoyaltyPoints.setVisibility(View.GONE);
                tvLoyaltyPointsLabel.setVisibility(View.GONE);
                tvLoyaltyPointsCount.setVisibility(View.GONE);
            }
        } else if (memberSummaryData != null && loyaltySystem != null &&
                loyaltySystem == LoyaltySystem.REFER) {

            tvLoyaltyPointsLabel.setText(getString(R.string.refer_a_friend_available_credit_prefix) + ": ");
            tvLoyaltyPointsCount.setText(PriceFormatter.format(memberSummaryData.referFriendBalance));
            // The note appears only when there is credit to spend and the business has stores
            // excluded from the refer system.
            tvSelectedStoresOnlyInfo.setVisibility(memberSummaryData.referFriendBalance > 0.0d && businessProfile.hasExcludedReferLoyaltySystemStores ? View.VISIBLE : View.GONE);
            tvSelectedStoresOnlyInfo.setText(getString(R.string.refer_a_friend_loyalty_credit_limited_to_specific_stores, getString(businessProfile.getStoreNamePerNameModel(false, true))));

        } else {
            divLoyaltyPoints.setVisibility(View.GONE);
            tvLoyaltyPointsLabel.setVisibility(View.GONE);
            tvLoyaltyPointsCount.setVisibility(View.GONE);
            tvSelectedStoresOnlyInfo.setVisibility(View.GONE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the block's space while loading, so the layout does not
     * jump. It is made visible again by the result callback and also by the trailing callback
     * passed to subscribe.
     */
    public void sendUserGetMemberSummaryRequest() {
        rootLoyaltyPoints.setVisibility(View.INVISIBLE);
        ucUserGetMemberSummary.requestAsync(null)
                .subscribe(result -> rootLoyaltyPoints.setVisibility(View.VISIBLE), true, () -> rootLoyaltyPoints.setVisibility(View.VISIBLE));
    }

    /**
     * Only manages the "logout" progress entry here; any screen change after logout happens
     * elsewhere.
     */
    public void onButtonLogout() {
        progressStack.add(R.string.progress_logout, "logout");
        ucUserLogout.requestAsync(null)
                .subscribe(result ->{
                    progressStack.remove("logout");
                }, true, () -> progressStack.remove("logout"));
    }

    /**
     * Delegates to the user details cache; this fragment does not rebuild its buttons afterwards
     * itself.
     */
    public void onVerifyMobileNumber() {
        userDetailsCache.requestMobileVerification();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
