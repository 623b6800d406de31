package com.garrevio.whitelabel.fragments.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.whitelabel.Constants;
import com.garrevio.whitelabel.R;

import java.util.List;

public class AccountButtonsRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AccountButton> accountButtons;
    private int vhIdealHeight;
    private Constants constants;

    public AccountButtonsRVAdapter(List<AccountButton> accountButtons, int totalHeight, int numberButtons, Constants constants) {
        this.accountButtons = accountButtons;
        // Integer division: 600 px over 5 buttons gives 120 px per row. numberButtons must not be
        // zero.
        this.vhIdealHeight = totalHeight / numberButtons;
        this.constants = constants;
    }

    public void update(List<AccountButton> accountButtons) {
        this.accountButtons = accountButtons;
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_button, parent, false);
        Button button = view.findViewById(R.id.btnAccount);
        AccountButtonVH vh = new AccountButtonVH(view, vhIdealHeight, parent.getResources(), constants);

        button.setOnClickListener(v -> {
            // Position is read at click time rather than at creation, because the holder is reused
            // for different rows and the list can be replaced by update(). A row changed or removed
            // since the last layout has no position, and the tap is ignored.
            int pos = vh.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            accountButtons.get(pos).getOnClickListener().call();
        });

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        AccountButton accountButton = accountButtons.get(i);

        // The cast holds because onCreateViewHolder only ever creates AccountButtonVH.
        AccountButtonVH vh = (AccountButtonVH) viewHolder;
        vh.bind(accountButton);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return accountButtons != null ? accountButtons.size() : 0;
    }
}
