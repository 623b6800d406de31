/*
 * Chooses the store for table ordering on behalf of StartActivity. The activity builds it,
 * attaches a context and sets the picked callback. Then either the picker dialog lets the user
 * choose, or selectStoreForTableOrdering selects a given store behind a progress message. Both
 * paths end in the same picked callback.
 */
package com.garrevio.whitelabel.activities.startactivity;

import android.content.Context;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.storepicker.StorePickerFragmentForTable;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.models.business.BusinessProfile;
import com.garrevio.whitelabel.models.business.Store;

import rx.functions.Action0;

/** Finds the store for an order at the table (or room): the one known, or one the user picks. */
public final class LocationFinderPresenter {
    /**
     * Key of this presenter's entry in the shared ProgressStack; adding it again replaces the
     * message, and removing it clears only this entry.
     */
    private static final String TAG = "selectingStoreForTable";
    private final StartActivity activity;
    /**
     * Must be attached before selectStoreForTableOrdering, which reads strings from it.
     */
    private Context context;
    private Action0 onStorePicked;

    public LocationFinderPresenter(StartActivity activity) {
        this.activity = activity;
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    public void onStorePickedCallback(Action0 onStorePicked) {
        this.onStorePicked = onStorePicked;
    }

    /** Lets the user pick among the stores that take the chosen order method. */
    public void onOrderToYourTableTapped() {
        new StorePickerFragmentForTable().showDialog(new StorePickerFragmentForTable.StorePickerListener() {
            @Override
            public void onStorePicked() {
                // The picker's own pick is forwarded; with no callback set, the pick does nothing
                // here.
                if (onStorePicked != null) onStorePicked.call();
            }

            @Override
            public void onDialogDisplayed() {
            }

            @Override
            public void onDismiss() {
            }
        }, activity.getSupportFragmentManager());
    }

    /** Selects the store on the backend, then runs the picked callback. */
    public void selectStoreForTableOrdering(Store store) {
        ProgressStack progressStack = DI.getAppComponent().get(ProgressStack.class);
        BusinessProfile businessProfile = DI.getAppComponent().get(BusinessProfile.class);
        // The message names the store with the string resource the business profile returns.
        progressStack.add(context.getString(R.string.progress_selecting_store, context.getString(businessProfile.getStoreNamePerNameModel(false))), TAG);
        // Both callbacks remove the tag, so the progress dialog doesn't stay up; the picked
        // callback runs only on a true result.
        DI.getAppComponent().get(UCUserChangeSelectedStore.class)
                .requestAsync(UCUserChangeSelectedStore.createRequestForTableService(store.storeId))
                .subscribe(selected -> {
                    progressStack.remove(TAG);
                    if (selected && onStorePicked != null) onStorePicked.call();
                }, true, () -> progressStack.remove(TAG));
    }
}
