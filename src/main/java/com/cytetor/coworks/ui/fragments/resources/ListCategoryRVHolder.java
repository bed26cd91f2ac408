/*
 * Holds the views of one category row in a RecyclerView list of resources and turns a tap on that
 * row into a callback. The constructor finds the name text, round icon, overflow icon and count
 * label by id in the row layout, then makes the holder the row's own click listener. Code that
 * binds data to the row reaches those views through the getters and may replace them with the
 * setters. On a tap, onClick takes the item at the holder's adapter position from the list it was
 * given and passes it, with the tapped view, to the resource listener.
 */
package com.cytetor.coworks.ui.fragments.resources;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.R;
import com.cytetor.coworks.util.listeners.OnResourceClickedListener;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

import timber.log.Timber;

public class ListCategoryRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * This is the same list reference the caller passed in, and onClick reads it on every tap, so
     * later changes to it are seen there.
     */
    private final List<?> resourceList;
    private final OnResourceClickedListener resourceClickedListener;
    private TextView itemText;
    private CircularImageView itemIcon;
    private ImageView itemMoreIcon;
    private TextView resource_count_label;

    public ListCategoryRVHolder(View itemView, List<?> resourceList, OnResourceClickedListener resourceClickedListener) {
        super(itemView);
        this.resourceList = resourceList;
        this.resourceClickedListener = resourceClickedListener;
        // A null list is only logged; construction carries on and the views are still looked up.
        if (resourceList == null) {
            Timber.e("List was empty!");
        }
        itemView.setOnClickListener(this);
        this.itemText = itemView.findViewById(R.id.pinned_name);
        this.itemIcon = itemView.findViewById(R.id.pinned_icon);
        this.itemMoreIcon = itemView.findViewById(R.id.itemMoreIcon);
        // findViewById returns null when the row layout has no view with this id, so this label
        // can be null for such layouts.
        this.resource_count_label = itemView.findViewById(R.id.resource_count_label);
    }

    @Override
    public void onClick(View v) {
        // The adapter position indexes resourceList directly, so the list must line up row for row
        // with the adapter's items. A row without a position (being removed) does nothing.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            resourceClickedListener.onResourceClicked(resourceList.get(getAdapterPosition()), v);
        }
    }

    public TextView getResource_count_label() {
        return resource_count_label;
    }

    public void setResource_count_label(TextView resource_count_label) {
        this.resource_count_label = resource_count_label;
    }

    TextView getItemText() {
        return itemText;
    }

    public void setItemText(TextView itemText) {
        this.itemText = itemText;
    }

    CircularImageView getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(CircularImageView itemIcon) {
        this.itemIcon = itemIcon;
    }

    public ImageView getItemMoreIcon() {
        return itemMoreIcon;
    }

    public void setItemMoreIcon(ImageView itemMoreIcon) {
        this.itemMoreIcon = itemMoreIcon;
    }
}
