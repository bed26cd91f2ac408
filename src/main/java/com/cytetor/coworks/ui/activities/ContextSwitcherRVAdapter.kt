/*
 * Feeds the community and campus switcher from one adapter with two modes. In community mode, rows
 * come from the communities list; otherwise they come from the current community's campuses.
 * setSwitchCommunities flips the mode and the highlighted items, then rebinds everything. Binding,
 * counting and clicks all read the same mode flag, and a click passes its position along with that
 * flag, so the listener must index into the same list the row was drawn from.
 */
package com.cytetor.coworks.ui.activities

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.CampusesItem
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem
import com.cytetor.coworks.util.listeners.ContextSwitchClickListener

/**
 * Lists the user's communities, or the campuses of the current community, one row each. The
 * current one is shown bold in the primary colour. A tap reports the row position and the mode.
 */
class ContextSwitcherRVAdapter(
    private val context: Context,
    private val communities: List<CommunitiesItem>?,
    private val listener: ContextSwitchClickListener,
    private var currentCampus: CampusesItem?,
    private var currentCommunity: CommunitiesItem?,
    private var switchCommunities: Boolean,
    private val colorPrimary: Int
) : RecyclerView.Adapter<ContextSwitcherRVAdapter.ContextRVHolder>() {

    /**
     * All three values are replaced together before the redraw, because both the row count and the
     * highlight depend on them.
     */
    fun setSwitchCommunities(switchCommunities: Boolean, currentCampus: CampusesItem?, currentCommunity: CommunitiesItem?) {
        this.switchCommunities = switchCommunities
        this.currentCampus = currentCampus
        this.currentCommunity = currentCommunity
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ContextRVHolder(LayoutInflater.from(context).inflate(R.layout.card_campus, parent, false))

    override fun onBindViewHolder(holder: ContextRVHolder, position: Int) {
        // A row counts as current when its id equals the remembered item's id. Ids are compared
        // rather than objects, so a copy restored from JSON still matches.
        val (name, isCurrent) = if (switchCommunities) {
            communities!![position].let { it.name to (it.id == currentCommunity?.id) }
        } else {
            currentCommunity!!.campuses[position].let { it.name to (it.id == currentCampus?.id) }
        }
        holder.name.text = name
        holder.name.setTypeface(null, if (isCurrent) Typeface.BOLD else Typeface.NORMAL)
        // Both branches set a colour because holders are recycled; otherwise a row once drawn as
        // current would keep the primary colour.
        if (isCurrent) holder.name.setTextColor(colorPrimary)
        else holder.name.setTextColor(ContextCompat.getColor(context, R.color.black))
    }

    override fun getItemCount(): Int =
        if (switchCommunities) communities?.size ?: 0 else currentCommunity?.campuses?.size ?: 0

    inner class ContextRVHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.campus_name)

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION (-1) while a row is being removed or rebound, so
                // such taps are dropped rather than reported.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onContextSwitched(adapterPosition, switchCommunities)
                }
            }
        }
    }
}
