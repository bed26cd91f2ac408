/*
 * Holds a section title row in a RecyclerView list of resources. The constructor finds the title
 * TextView by id, and binding code sets its text through the getter; the holder listens for clicks
 * on its row, but its onClick does nothing.
 */
package com.cytetor.coworks.ui.fragments.resources;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.R;

public class ListTitleRVHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView resourcesTitleText;

    public ListTitleRVHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        this.resourcesTitleText = itemView.findViewById(R.id.resourcesTitleText);
    }

    @Override public void onClick(View v) {

    }

    public TextView getResourcesTitleText() {
        return resourcesTitleText;
    }
}
