/*
 * Shows billing menu items as cards, each with a name and an icon, and passes row taps to a
 * listener the caller supplies. Each holder reports its card clicks to the adapter itself, and the
 * adapter forwards them unchanged, with the holder and its adapter position, to the outer
 * listener. Icons load through Picasso from a resource id, otherwise from a URL, otherwise from a
 * placeholder drawable.
 */
package com.cytetor.coworks.ui.fragments.account.billing;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.R;
import com.cytetor.coworks.data.models.BillingMenuItem;
import com.cytetor.coworks.ui.activities.MainActivity;
import com.cytetor.coworks.util.listeners.OnBillingMenuClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

import timber.log.Timber;

public class BillingMenuRVAdapter extends RecyclerView.Adapter<BillingMenuRVAdapter.BillingMenuRVHolder>
        implements OnBillingMenuClickListener {

    private final String TAG = "EventsRVAdapter";

    private final List<BillingMenuItem> menuItems;
    private final OnBillingMenuClickListener onBillingMenuClickListener;
    /**
     * Must be a MainActivity, because onBindViewHolder casts it to reach the window manager, and
     * any other Context throws ClassCastException there.
     */
    private final Context context;

    public BillingMenuRVAdapter(final Context context, final List<BillingMenuItem> menuItems, final OnBillingMenuClickListener onBillingMenuClickListener) {
        this.menuItems = menuItems;
        this.context = context;
        this.onBillingMenuClickListener = onBillingMenuClickListener;
    }

    /**
     * Holds whichever holder was bound most recently; every bind overwrites it.
     */
    private BillingMenuRVHolder billingMenuRVHolder;

    @Override
    public BillingMenuRVHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_billing_menu_item, viewGroup, false);
        // The adapter passes itself as the holder's listener, so clicks come back through
        // onProfileMenuItemClicked below before reaching the outer listener.
        return new BillingMenuRVHolder(v, context, menuItems, this);
    }

    @Override
    public void onBindViewHolder(final BillingMenuRVHolder holder, int i) {
        //make sure missing data is not loaded
        if(menuItems.get(i)==null) return;

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((MainActivity) context).getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        billingMenuRVHolder = holder;

        holder.menuNameTV.setText(menuItems.get(i).getName());

        // A positive resource id takes priority over a URL. For example, an id of 0 with a
        // non-null URL loads the URL, and an id of 0 with a null URL loads ic_campus_placeholder.
        if (menuItems.get(i).getIconResourceId() > 0) {
            Picasso.get()
                    .load(menuItems.get(i).getIconResourceId())
                    .into(holder.menuIconIV);
        } else if (menuItems.get(i).getIconUrl() != null) {
            Picasso.get()
                    .load(menuItems.get(i).getIconUrl())
                    .into(holder.menuIconIV);
        } else {
            Picasso.get()
                    .load(R.drawable.ic_campus_placeholder)
                    .into(holder.menuIconIV);
        }
    }

    @Override
    public int getItemCount() {
        // Null entries still count as rows; onBindViewHolder returns early for them.
        return menuItems.size();
    }

    @Override
    public void onProfileMenuItemClicked(View v, BillingMenuRVHolder menuRVHolder, int pos) {
        // Passes the call on unchanged to the listener given in the constructor.
        onBillingMenuClickListener.onProfileMenuItemClicked(v, menuRVHolder,  pos);
    }


    /**
     * A non-static inner class, so every holder also keeps a reference to its adapter.
     */
    public class BillingMenuRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final OnBillingMenuClickListener listener;
        private final List<BillingMenuItem> menuItems;
        private final Context context;
        public TextView menuNameTV;
        public ImageView menuIconIV;
        public CardView menuItemRow;

        public BillingMenuRVHolder(View v, Context context, List<BillingMenuItem> menuItems, OnBillingMenuClickListener listener) {
            super(v);
            this.context = context;
            this.menuItems = menuItems;
            this.listener = listener;
            // A null list is only logged, and construction carries on.
            if (menuItems == null) {
                Timber.e("List was empty!");
            }

            v.setOnClickListener(this);

            menuNameTV = v.findViewById(R.id.name);
            menuIconIV = v.findViewById(R.id.menuIcon);
            menuItemRow = v.findViewById(R.id.menuItemRow);
            // Both the whole item view and the card get this listener, but onClick acts only on
            // the card's id, so clicks handled by the outer view do nothing.
            menuItemRow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menuItemRow:
                    // The position is passed as is and may be RecyclerView.NO_POSITION (-1) while
                    // the row is pending layout or removal.
                    listener.onProfileMenuItemClicked(v, this, getAdapterPosition());
                    break;

                default:
                    break;
            }
        }
    }
}
