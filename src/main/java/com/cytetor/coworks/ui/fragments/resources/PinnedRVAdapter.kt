/*
 * Adapter for a row of pinned resources that binds each item's name and tints its icon border with
 * a color fixed at construction. Assigning a new list through the setter refreshes every row. Each
 * holder gets the list and the listener, and the listener receives the taps.
 */
package com.cytetor.coworks.ui.fragments.resources

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.ResourcesItem
import com.cytetor.coworks.util.listeners.OnResourceClickedListener

/**
 * The horizontal row of pinned resources. A tap hands the resource to the listener.
 */
class PinnedRVAdapter(
    private val context: Context,
    list: MutableList<ResourcesItem>,
    private val listener: OnResourceClickedListener,
    private val primaryColor: Int
) : RecyclerView.Adapter<ListItemRVHolder>() {

    /**
     * Only assigning a new list calls notifyDataSetChanged; changing the current list's contents
     * in place sends no notification.
     */
    var list: MutableList<ResourcesItem> = list
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Each holder receives the list that is current when the holder is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ListItemRVHolder(LayoutInflater.from(context).inflate(R.layout.card_pinned_resource, parent, false), list, listener)

    override fun onBindViewHolder(holder: ListItemRVHolder, position: Int) {
        holder.itemText.text = list[position].name
        // The border color comes from the constructor argument, not from preferences.
        holder.itemIcon.setBorderColor(primaryColor)
    }

    override fun getItemCount() = list.size
}
