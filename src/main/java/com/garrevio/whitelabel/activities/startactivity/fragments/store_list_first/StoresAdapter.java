/*
 * RecyclerView adapter showing one plain TextView per store, built in code, with a click that
 * resolves the store by the row's current position. StorelistFlowFragment supplies the list on
 * each resume, and the click callback that selects the store.
 */
package com.garrevio.whitelabel.activities.startactivity.fragments.store_list_first;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.whitelabel.models.appstyle.AppStyle;
import com.garrevio.whitelabel.models.business.Store;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/** One row a store, named in the app style's colour; a tap hands the store on. */
public class StoresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final AppStyle appStyle;
    /**
     * Never null: it starts empty, and each setStores replaces it with a copy.
     */
    private List<Store> stores = new ArrayList<>();
    private Action1<Store> onStoreClicked;

    public StoresAdapter(AppStyle appStyle) {
        this.appStyle = appStyle;
    }

    public void setStores(List<Store> stores) {
        // Copied, so later changes to the caller's list don't reach the rows until the next
        // setStores; all rows are then rebound.
        this.stores = new ArrayList<>(stores);
        notifyDataSetChanged();
    }

    public void setOnStoreClicked(Action1<Store> onStoreClicked) {
        this.onStoreClicked = onStoreClicked;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 16 dp in pixels; at a density of 2.0 that is 32, and the cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Read once when a row is made, not on each bind.
        row.setTextColor(appStyle.colorBase);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, hence the empty subclass.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) { };
        // Set once per holder; the position is read at tap time, so a recycled row reports the
        // store it shows now.
        row.setOnClickListener(v -> {
            // A row changed since the last layout has no position, and the tap is ignored.
            int position = holder.getAdapterPosition();
            if (onStoreClicked != null && position != RecyclerView.NO_POSITION) onStoreClicked.call(stores.get(position));
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(stores.get(position).name);
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }
}
