/*
 * Holds the header row of a RecyclerView list of resources, a row that shows a single image. The
 * constructor stores the context and the resource list, logs when the list is null, finds the
 * ImageView by id and makes the holder the row's click listener; a tap reaches an empty onClick.
 * Binding code reaches the image through the getter and may swap it with the setter.
 */
package com.cytetor.coworks.ui.fragments.resources;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.R;
import com.cytetor.coworks.data.models.api.coworks.ResourcesItem;

import java.util.List;

import timber.log.Timber;

public class ResourcesListHeaderImageRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final List<ResourcesItem> resourceList;
    private final Context context;
    private ImageView resourcesImageImageview;

    public ResourcesListHeaderImageRVHolder(View itemView, Context context, List<ResourcesItem> resourceList) {
        super(itemView);
        this.context = context;
        this.resourceList = resourceList;
        if (resourceList == null) {
            Timber.e("List was empty!");
        }
        itemView.setOnClickListener(this);
        this.resourcesImageImageview = itemView.findViewById(R.id.resourceImageview);
    }


    @Override
    public void onClick(View v) {
    }

    public ImageView getResourcesImageImageview() {
        return resourcesImageImageview;
    }

    public void setResourcesImageImageview(ImageView resourcesImageImageview) {
        this.resourcesImageImageview = resourcesImageImageview;
    }
}
