/*
 * Holds the views of one resource row in a RecyclerView and reports taps on it. The constructor
 * finds the name text, round icon and overflow icon by id in the row layout and makes the holder
 * the row's own click listener. onClick looks up the item at the current adapter position in the
 * list passed in and hands it, with the tapped view, to the resource listener. Unlike the category
 * holder, it has no count label.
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

public class ListItemRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Kept as the caller's own reference and read on each tap, so it must stay in step with the
     * adapter's data.
     */
    private final List<?> resourceList;
    private final OnResourceClickedListener resourceClickedListener;
    private TextView itemText;
    private CircularImageView itemIcon;
    private ImageView itemMoreIcon;

    public ListItemRVHolder(View itemView, List<?> resourceList, OnResourceClickedListener resourceClickedListener) {
        super(itemView);
        this.resourceList = resourceList;
        this.resourceClickedListener = resourceClickedListener;
        // A null list is only logged; the holder is still built.
        if (resourceList == null) {
            Timber.e("List was empty!");
        }
        itemView.setOnClickListener(this);
        this.itemText = itemView.findViewById(R.id.pinned_name);
        this.itemIcon = itemView.findViewById(R.id.pinned_icon);
        this.itemMoreIcon = itemView.findViewById(R.id.itemMoreIcon);
    }

    @Override
    public void onClick(View v) {
        // resourceList is read at getAdapterPosition(), so it has to match the adapter's rows. A
        // row without a position (being removed) does nothing.
        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
            resourceClickedListener.onResourceClicked(resourceList.get(getAdapterPosition()), v);
        }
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
