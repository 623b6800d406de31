/*
 * Lists stores for table, room or custom-place ordering, and on a tap asks the backend to switch
 * the user's store. Callers use the setters and then showDialog; onCreateDialog reads those flags
 * to build the list either from the given ids or from the filtered cache, and pick tells the
 * listener when the switch succeeds.
 */
package com.garrevio.whitelabel.fragments.storepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garrevio.whitelabel.R;
import com.garrevio.whitelabel.contextstack.ProgressStack;
import com.garrevio.whitelabel.di.DI;
import com.garrevio.whitelabel.fragments.StoreHelper;
import com.garrevio.whitelabel.logic.usecases.user.UCUserChangeSelectedStore;
import com.garrevio.whitelabel.models.OrderMethod;
import com.garrevio.whitelabel.models.business.Store;
import com.garrevio.whitelabel.models.user.StoreCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stores that take orders at the table (at a room, or at a custom place) and selects the
 * one picked on the backend before telling the listener.
 */
public class StorePickerFragmentForTable extends DialogFragment {
    private static final String TAG = "storePicker";

    public interface StorePickerListener {
        void onStorePicked();

        void onDialogDisplayed();

        void onDismiss();
    }

    private StorePickerListener listener;
    private boolean customPlaceOrders;
    private boolean padForStatusBar;
    /**
     * When set, only these ids are listed, in this order; ids missing from the cache are dropped,
     * and no offer or holiday filter applies.
     */
    private int[] storesToDisplay;
    private final List<Store> stores = new ArrayList<>();

    public void setDialogForCustomPlaceOrders() {
        customPlaceOrders = true;
    }

    public void padForStatusBar() {
        padForStatusBar = true;
    }

    public void setStoresToDisplay(int[] storeIds) {
        storesToDisplay = storeIds;
    }

    /**
     * Call the setters before this, because onCreateDialog reads their flags. onDialogDisplayed
     * fires as soon as show is queued, not once the dialog is drawn.
     */
    public void showDialog(StorePickerListener listener, FragmentManager fragmentManager) {
        this.listener = listener;
        show(fragmentManager, TAG);
        listener.onDialogDisplayed();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        StoreCache storeCache = DI.getAppComponent().get(StoreCache.class);
        StoreHelper storeHelper = DI.getAppComponent().get(StoreHelper.class);
        // Cleared first because onCreateDialog can run again on the same instance, which would
        // otherwise list the stores twice.
        stores.clear();
        if (storesToDisplay != null) {
            for (int storeId : storesToDisplay) {
                Store store = storeCache.getStore(storeId);
                if (store != null) stores.add(store);
            }
        } else {
            for (Store store : storeCache.getStores()) {
                // Custom-place mode wins over the cached order method; otherwise ROOM_ORDER checks
                // room ordering and every other method checks ordering to the table.
                boolean offers = customPlaceOrders ? store.hasCustomPlaceOrdersEnabled()
                        : storeCache.orderMethod == OrderMethod.ROOM_ORDER ? store.hasRoomOrdering : store.hasOrderToTable;
                if (offers && !storeHelper.isOnHoliday(store)) stores.add(store);
            }
        }
        String[] names = new String[stores.size()];
        for (int i = 0; i < names.length; i++) names[i] = stores.get(i).name;
        // The names array and the stores list share indexes, so the tapped position which leads
        // straight back to its Store.
        return new AlertDialog.Builder(requireContext())
                .setTitle(customPlaceOrders ? R.string.store_picker_title_custom_place : R.string.store_picker_title_table)
                .setItems(names, (dialog, which) -> pick(stores.get(which)))
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The status-bar height is looked up by the platform's resource name; an id of 0 means
        // none was found, and no padding is added.
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (padForStatusBar && statusBarId > 0 && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().setPadding(0, getResources().getDimensionPixelSize(statusBarId), 0, 0);
        }
    }

    private void pick(Store store) {
        ProgressStack progressStack = DI.getAppComponent().get(ProgressStack.class);
        // The TAG marks this progress entry, so the success callback and the failure callback both
        // remove the same entry.
        progressStack.add(R.string.progress_selecting_table_store, TAG);
        DI.getAppComponent().get(UCUserChangeSelectedStore.class)
                .requestAsync(UCUserChangeSelectedStore.createRequestForTableService(store.storeId))
                .subscribe(selected -> {
                    progressStack.remove(TAG);
                    // A false result removes the progress entry but does not call onStorePicked.
                    if (selected && listener != null) listener.onStorePicked();
                }, true, () -> progressStack.remove(TAG));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss();
    }
}
