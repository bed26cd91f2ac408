package com.cytetor.coworks.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Makes the view holder for a GenericAdapter row from its layout id. No screen lists its rows
 * through GenericAdapter yet, so no layout is registered here.
 */
object ViewHolderFactory {
    fun create(view: View, viewType: Int): RecyclerView.ViewHolder =
        throw IllegalArgumentException("No view holder is registered for layout $viewType")
}
