/*
 * Single RecyclerView adapter over a mixed list, where each row's kind is chosen from the item's
 * runtime type. Category and resource rows share one card layout and get this adapter as their
 * click listener, together with the item list. A click either navigates to the category's list,
 * passing the tag as JSON, or hands the item to openResource. Binding position 0 also tells the
 * pinned-resources listener to show the pinned row.
 */
package com.cytetor.coworks.ui.fragments.resources

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.ResourcesItem
import com.cytetor.coworks.data.models.api.coworks.TagsItem
import com.cytetor.coworks.util.CoworksPreferences
import com.cytetor.coworks.util.listeners.OnResourceClickedListener
import com.cytetor.coworks.util.listeners.OnShowPinnedResourecsListener
import com.cytetor.coworks.util.loadUrl
import com.google.gson.Gson

/**
 * The resources list: category rows (TagsItem) with their resource count, resource rows
 * (ResourcesItem), title rows (String) and the header image row (any other item). A category tap
 * opens that category's list; a resource tap opens the resource.
 */
class MultipleRVAdapter(
    private val context: Context,
    private val items: MutableList<Any>,
    private val coworksPreferences: CoworksPreferences,
    private val gson: Gson,
    private val onShowPinnedResourcesListener: OnShowPinnedResourecsListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnResourceClickedListener {

    /**
     * The row kind comes from the item's class; any object that is not a TagsItem, ResourcesItem
     * or String becomes the header row.
     */
    override fun getItemViewType(position: Int) = when (items[position]) {
        is TagsItem -> CATEGORY
        is ResourcesItem -> RESOURCE
        is String -> TITLE
        else -> HEADER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            // Category and resource rows inflate the same card layout; only the holder class and
            // the binding differ.
            CATEGORY -> ListCategoryRVHolder(inflater.inflate(R.layout.card_resource_category, parent, false), items, this)
            RESOURCE -> ListItemRVHolder(inflater.inflate(R.layout.card_resource_category, parent, false), items, this)
            TITLE -> ListTitleRVHolder(inflater.inflate(R.layout.card_resource_title, parent, false))
            else -> ResourcesListHeaderImageRVHolder(inflater.inflate(R.layout.card_resource_header, parent, false), context, null)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This runs every time position 0 is bound, including rebinds after scrolling back to the
        // top, and always passes 0.
        if (position == 0) onShowPinnedResourcesListener.showPinnedResources(position)
        val item = items[position]
        when (holder) {
            is ListCategoryRVHolder -> {
                // The cast holds because holders are reused only within their view type, and a
                // ListCategoryRVHolder is created only for TagsItem rows.
                item as TagsItem
                holder.itemText.text = item.name
                holder.itemIcon.setBorderColor(coworksPreferences.colorPrimaryInt)
                // The singular is used only for exactly 1: 1 gives "1 resource", while 0 gives "0
                // resources" and 12 gives "12 resources".
                holder.resource_count_label.text =
                    "${item.resourceCount} ${if (item.resourceCount == 1) "resource" else "resources"}"
            }
            is ListItemRVHolder -> {
                holder.itemText.text = (item as ResourcesItem).name
                holder.itemIcon.setBorderColor(coworksPreferences.colorPrimaryInt)
            }
            is ListTitleRVHolder -> holder.resourcesTitleText.text = item as String
            is ResourcesListHeaderImageRVHolder -> coworksPreferences.resourceHeader?.let {
                // A saved header URL is loaded into the image; when resourceHeader is null, the
                // bundled default drawable is shown instead.
                loadUrl(holder.resourcesImageImageview, it)
            } ?: holder.resourcesImageImageview.setImageResource(R.drawable.white_label_resource_header)
        }
    }

    override fun getItemCount() = items.size

    override fun onResourceClicked(item: Any, v: View) {
        if (item is TagsItem) {
            // The category travels as JSON under "TAG", so the next screen can rebuild it with
            // Gson.
            Navigation.findNavController(v).navigate(
                R.id.action_resourceCategories_to_resourcesListFragment,
                Bundle().apply { putString("TAG", gson.toJson(item)) }
            )
        } else {
            // Any item that is not a TagsItem goes to openResource along with the same Gson.
            openResource(item, v, gson)
        }
    }

    companion object {
        /**
         * Row type codes returned by getItemViewType and matched in onCreateViewHolder; HEADER is
         * also the fallback for any other type.
         */
        private const val CATEGORY = 0
        private const val RESOURCE = 1
        private const val TITLE = 2
        private const val HEADER = 3
    }
}
