package com.cytetor.coworks.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * This adapter assumes you are using the ViewHolderFactory which allows for the creation of some child viewholders.
 */
abstract class GenericAdapter<T>(var listItems: MutableList<T>, var listener: (T) -> Unit)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the other constructor for instantiating with a function as a callback.
     */
    constructor(listener: (T) -> Unit) : this(ArrayList(), listener)

    /**
     * This allows for the appending of items.
     */
    fun updateItems(itemsList: List<T>) {
        // Taken before addAll so the inserted range starts at the first new index, e.g. 10
        // existing plus 5 new gives start 10, count 5.
        val oldSize = listItems.size
        listItems.addAll(itemsList)
        notifyItemRangeInserted(oldSize, itemsList.size)
        notifyDataSetChanged()
    }

    /**
     * This allows for the modification of the entire list.
     */
    fun setList(itemsList: List<T>) {
        listItems.clear()
        listItems.addAll(itemsList)
        notifyDataSetChanged()
    }

    /**
     * This returns the layoutId of your necessary viewholder.
     */
    protected abstract fun getLayoutId(position: Int, item: T): Int

    /**
     * Interface for classes that implement the binder.  This assumes the viewholder has a bind function with listeners.
     */
    interface BinderWithListener<T>{
        fun bind(item: T, listener: (T) -> Unit)
    }

    /**
     * OnCreate functions.
     */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return getViewHolder(view, viewType)
    }

    /**
     * Every holder from ViewHolderFactory must implement BinderWithListener, or this cast throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BinderWithListener<T>).bind(listItems[position], listener)
    }

    override fun getItemCount(): Int = listItems.size

    /**
     * The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
     */
    override fun getItemViewType(position: Int): Int {
        return getLayoutId(position, listItems[position])
    }

    fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderFactory.create(view, viewType)
    }
}
