/*
 * Binds a list of rooms to cards, each showing a photo, title, optional capacity and a row of
 * time-slot buttons built from the room's availability intervals. onCreateViewHolder hands the
 * list and listeners to each BookingRVHolder. onBindViewHolder fills the card, rebuilds its
 * buttons through loadButtons and then asks the holder to attach their listeners. The scroll rows
 * of bound cards are remembered so resetScrollViews can scroll them back.
 */
package com.cytetor.coworks.ui.fragments.bookings

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.Room
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.listeners.BookingPillClickListener
import com.cytetor.coworks.util.listeners.OnFragmentNavigationClick
import com.cytetor.coworks.util.listeners.RoomDetailClickListener
import com.cytetor.coworks.util.setMarginExtensionFunction
import com.squareup.picasso.Picasso

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatterBuilder

import timber.log.Timber

/**
 * primaryColor tints placeholders, icons and buttons; isBookings decides whether the capacity line
 * is shown.
 */
class BookingRVAdapter(private val context: Context, private val roomList: MutableList<Room>?,
                       private val roomDetailClickListener: RoomDetailClickListener,
                       private val bookingPillClickListener: BookingPillClickListener,
                       private val primaryColor: Int, private val isBookings: Boolean) : RecyclerView.Adapter<BookingRVHolder>(), View.OnClickListener {

    private var mListener: OnFragmentNavigationClick? = null
    private var params: LinearLayout.LayoutParams? = null
    /**
     * Appended to on every bind that produces buttons, and read only by resetScrollViews.
     */
    private val scrollViews: MutableList<HorizontalScrollView> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingRVHolder {
        // Create a new view.
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.card_room, parent, false)
        // Set the view to the ViewHolder
        return BookingRVHolder(v, context, roomList, mListener, roomDetailClickListener, bookingPillClickListener)
    }

    override fun onBindViewHolder(holder: BookingRVHolder, position: Int) {
        if (roomList != null && roomList[position] != null) {

            val room = roomList[position]

            // mutate gives this copy its own state, so setting colours leaves the shared
            // gradient_placeholder unchanged elsewhere; both stops set to primaryColor make a flat
            // fill shown while a remote photo loads.
            val drawable = ContextCompat.getDrawable(context, R.drawable.gradient_placeholder) as GradientDrawable?
            drawable?.mutate()
            drawable?.colors = intArrayOf(primaryColor, primaryColor)

            if (room.roomPhoto != null) {
                Picasso.get().load(room.roomPhoto!!.fileUrl).placeholder(drawable!!).into(holder.roomImageView)
            } else {
                // Rooms without a photo use the bundled conference image, with no placeholder.
                Picasso.get().load(R.drawable.placeholder_conference).into(holder.roomImageView)
            }

            holder.roomTitle.text = this.roomList!![position].name

            if (isBookings) {
                holder.roomCapacityLabel.visibility = View.VISIBLE
                // capacity must be non-null whenever isBookings is true, since it is unwrapped
                // with !!.
                holder.roomCapacityLabel.text = "Fits " + Integer.toString(room.capacity!!)
                holder.occupancyIcon.visibility = View.VISIBLE
            } else {
                holder.roomCapacityLabel.visibility = View.GONE
                holder.occupancyIcon.visibility = View.GONE
            }

            holder.occupancyImageView.setColorFilter(primaryColor)

            // delete any buttons.
            holder.buttonGroup.removeAllViews()

            // Now we attempt to attach the dynamic buttons to the view.
            if (this.roomList!![position].availabilityIntervals != null && this.roomList[position].availabilityIntervals.size > 0) {

                // Reached only with at least one interval; hides the no-availability text that a
                // recycled card may still show.
                holder.noAvailabilityTV.visibility = View.GONE

                // Buttons were cleared first because holders are recycled; without that, slots
                // from a previously bound room would stay beside these. The buttons must exist
                // before the holder attaches listeners on the next line.
                loadButtons(holder.buttonGroup, position, ContextCompat.getColor(context, R.color.md_white_1000))

                // load each of the created buttons with a listener
                holder.loadBookingButtonListeners()
                // Save the holders view so we can reset it's state if necessary.
                scrollViews.add(holder.buttonGroupScrollView)


            } else {
                // Both branches set this visibility because a recycled holder keeps whatever the
                // last bind left.
                holder.noAvailabilityTV.visibility = View.VISIBLE
                Timber.e("Could not set the buttons because the room had no availability intervals set.")
            }
        }
    }

    // reset the scroll view to the start
    fun resetScrollViews() {
        // Walks every row recorded in onBindViewHolder, in the order they were bound.
        for (scrollView in scrollViews) {
            scrollView.fullScroll(View.FOCUS_UP)

        }
    }

    /**
     * Clear the data in the Adapter.
     */
    fun clear() {
        // Empties the same list instance passed to the constructor, so the caller's list is
        // cleared too.
        roomList?.clear()
    }

    override fun getItemCount(): Int {
        // Requires a non-null list; one card is shown per room.
        return roomList!!.size
    }

    /**
     * Adds one button per interval of the room at position, in list order, each with id equal to
     * its index (0, 1, 2, ...) and sharing the same params.
     */
    private fun loadButtons(layout: LinearLayout, position: Int, buttonTextColor: Int) {
        params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        for (i in 0 until this.roomList!![position].availabilityIntervals.size) {
            val interval = this.roomList[position].availabilityIntervals[i]
            val button = Button(context)
            button.layoutParams = params
            button.background = ContextCompat.getDrawable(context, R.drawable.rounded_button_background_gradient_small)
            setMarginExtensionFunction(button,16, 0, 16, 0)
            button.setPadding(8, 0, 8, 0)
            backgroundGradientRecolor(button, primaryColor)
            button.setTextColor(buttonTextColor)
            // Each interval must have both a start and an end, or the !! throws.
            val startTime = interval.start!!
            val endTime = interval.end!!
            button.text = parseDurationText(startTime, endTime)
            layout.addView(button)
            button.id = i
        }
    }

    /**
     * An interval from 9:05 to 17:00 reads "9:05 AM-5:00 PM" in an English locale.
     */
    private fun parseDurationText(startTime: DateTime, endTime: DateTime): String {
        val startTimeFormatter = DateTimeFormatterBuilder().appendClockhourOfHalfday(1).appendLiteral(":").appendMinuteOfHour(2).appendLiteral(" ").appendHalfdayOfDayText().toFormatter()
        val endTimeFormatter = DateTimeFormatterBuilder().appendClockhourOfHalfday(1).appendLiteral(":").appendMinuteOfHour(2).appendLiteral(" ").appendHalfdayOfDayText().toFormatter()

        val start = startTime.toString(startTimeFormatter)
        val end = endTime.toString(endTimeFormatter)
        return "$start-$end"
    }

    override fun onClick(v: View) {

    }
}
