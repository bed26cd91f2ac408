/*
 * Binds a list of invoice items to card_invoice rows, turning each item into description, amount,
 * date and status text. The caller supplies the items, a listener for the view-invoice button, an
 * accent color for that button, and a nullable context needed for any recoloring or restyling.
 * Each row's root view is tagged with its item, and the button forwards its holder and position to
 * the listener.
 */
package com.cytetor.coworks.ui.fragments.account.billing

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.stripe.Invoice.DataItem
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.setMarginExtensionFunction
import com.cytetor.coworks.util.listeners.OnRecylerViewButtonClickListener

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class InvoiceItemRecyclerViewAdapter(
    private val mValues: List<DataItem?>,
    private val onRecylerViewButtonClickListener: OnRecylerViewButtonClickListener,
    private val color: Int,
    private val context: Context?
) : RecyclerView.Adapter<InvoiceItemRecyclerViewAdapter.ViewHolder>() {

    private val mOnClickListener: View.OnClickListener =  View.OnClickListener { view ->
        val item: DataItem = view.tag as DataItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.card_invoice, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        // These start empty, so a null item binds as a blank row with no status and a hidden
        // button.
        var description = ""
        var amount = ""
        var date = ""
        var status = ""

        if(item != null){

            val lines = item.lines
            val data = lines?.data
            if (data != null) {
                // Each line description is followed by ", ", so lines A and B give "A, B, ".
                for (line in data){
                    description += line?.description + ", "
                }
            }

            // Amounts are in cents
            if (item.paid == true){
                status = "Paid"
                // Paid amounts use plain toString, so 1500 becomes $15.0, while unpaid amounts use
                // two decimals, so 2550 becomes $25.50 remaining.
                amount = "$" + item.amountPaid?.div(100.0).toString()
            } else {
                status = "Unpaid"
                amount = "$" + String.format("%.2f", item.amountRemaining?.div(100.0)) + " remaining"
            }

            // item.date is multiplied by 1000 to give the milliseconds that Joda's DateTime takes,
            // then printed with the pattern after a leading " on ".
            date = " on " + DateTimeFormat.forPattern("MMM. dd, YYYY").print(DateTime(item.date?.times(1000L)))
        }


        holder.description.text = description
        holder.amount.text = amount
        holder.date.text = date
        holder.status.text = status

        // The red color is applied only when a context is available, because it is read from
        // resources.
        if(status == "Unpaid"){
            context?.let {
                holder.status.setTextColor(ContextCompat.getColor(it, R.color.md_red_600))
                holder.amount.setTextColor(ContextCompat.getColor(it, R.color.md_red_600))
            }
        }

        // The button shows only for a non-empty hosted invoice URL; INVISIBLE rather than GONE
        // keeps its space, so every row keeps the same layout.
        if(item != null && item.hostedInvoiceUrl != null && item.hostedInvoiceUrl != ""){
            holder.mButton.visibility = View.VISIBLE
            context?.let {
                val drawable = ContextCompat.getDrawable(it, R.drawable.rounded_button_background_gradient_small)
                holder.mButton.background = drawable
                holder.mButton.setMarginExtensionFunction(16, 0, 16, 0)
                holder.mButton.setPadding(8, 0, 8, 0)
                holder.mButton.backgroundGradientRecolor(color)
            }
            holder.mButton.setOnClickListener {
                // The position captured at bind time is passed with the holder so the listener can
                // locate the item.
                onRecylerViewButtonClickListener.onRecyclerViewButtonClicked(holder, position)
            }
        } else {
            holder.mButton.visibility = View.INVISIBLE
        }

        with(holder.mView) {
            // Tagging the root lets mOnClickListener cast the tag back to a DataItem.
            tag = item
            setOnClickListener(mOnClickListener)
        }
    }

    override fun getItemCount(): Int = mValues.size

    /**
     * Looks up the five card_invoice views once per holder, so each bind only sets text, colors
     * and listeners.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val description: TextView = mView.findViewById(R.id.description)
        val amount: TextView = mView.findViewById(R.id.amount)
        val date: TextView = mView.findViewById(R.id.date)
        val status: TextView = mView.findViewById(R.id.status)
        val mButton: Button = mView.findViewById(R.id.viewInvoice)

        override fun toString(): String {
            return super.toString() + " '" + amount.text + "'"
        }
    }
}
