/*
 * Binds booking cards showing an image, a location, a title, a time summary and an action button
 * whose text and colour depend on whether the booking has ended. Each holder gets the whole
 * bookings list and the cancel listener, while this adapter only sets the button's look and
 * clickability. Start and end strings are parsed with Joda, and any failure while parsing or
 * formatting is logged and shown on the card as error text instead of being thrown.
 */
package com.cytetor.coworks.ui.fragments.account.my_bookings

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.Booking
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.listeners.BookingCancelButtonListener
import com.cytetor.coworks.util.services.CrashAnalyticsUtil
import com.squareup.picasso.Picasso
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import timber.log.Timber

class MyBookingRVAdapter(private val context: Context,
                         private val bookings : List<Booking>,
                         private val bookingCancelButtonListener: BookingCancelButtonListener,
                         private val crashAnalyticsUtil: CrashAnalyticsUtil?,
                         private val primaryColor: Int
) : RecyclerView.Adapter<MyBookingRVHolder>() {

    private val TAG : String = "MyBookingRVAdapter"

    private lateinit var params: LinearLayout.LayoutParams
    private val scrollViews = mutableListOf<HorizontalScrollView>()



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyBookingRVHolder {
        // Each holder is given the same bookings list and cancel listener rather than a single
        // booking.
        return MyBookingRVHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_booking, parent, false),
                context,
                bookings,
                bookingCancelButtonListener)
    }

    override fun onBindViewHolder(holder: MyBookingRVHolder, position: Int) {



        // A fixed conference placeholder is used whenever there is no room or no room photo to
        // load.
        if (bookings[position] == null || bookings[position].room == null || bookings[position].room?.roomPhoto == null ) {
            Picasso.get().load(R.drawable.placeholder_conference).into(holder.eventImageview)
        } else {

            // mutate() gives this copy its own state, so recolouring it does not change other uses
            // of the same drawable; two identical colours make the gradient a flat fill in
            // primaryColor.
            val gd : GradientDrawable? = ContextCompat.getDrawable(context, R.drawable.gradient_placeholder) as GradientDrawable?
            gd?.mutate()
            gd?.colors = intArrayOf(primaryColor, primaryColor)

            Picasso.get().load(bookings[position].room?.roomPhoto?.fileUrl).placeholder(
                    gd as Drawable).into(holder.eventImageview)
        }

        val eventItem : Booking = bookings[position]

        // Get the event's location
        if (eventItem.room != null){
            // The room name takes priority over the free-text location; if neither is set, the
            // text view is cleared.
            holder.locationTextview.text = eventItem.room?.name
        } else if (eventItem.location != null && !(eventItem.location.equals("", ignoreCase = true))) {
            holder.locationTextview.text = eventItem.location
        } else {
            holder.locationTextview.text = ""
        }


        holder.booking_title_textview.text = eventItem.name

        // Use Joda to parse ISO 8601 format

        try {
            // Both times must match this pattern exactly, with milliseconds and a numeric offset;
            // any other format throws and goes to the catch block.
            val pStart = DateTime.parse(eventItem.startTime, DateTimeFormat.forPattern("YYYY-MM-dd'T'HH:mm:ss.SSSZ"))
            val pEnd = DateTime.parse(eventItem.endTime, DateTimeFormat.forPattern("YYYY-MM-dd'T'HH:mm:ss.SSSZ"))
            val startDate = LocalDateTime(pStart, DateTimeZone.UTC)
            val endDate = LocalDateTime(pEnd,DateTimeZone.UTC)

            val fmtDate = DateTimeFormat.forPattern("MMM. dd, YYYY")
            val fmtTime = DateTimeFormat.forPattern("hh:mm a")


            val dateStart = fmtDate.print(pStart)
            val timeStart = fmtTime.print(pStart)
            val timeStop = fmtTime.print(pEnd)


            // For a booking from 9:00 to 10:30, the time part reads "@ 09:00 AM-10:30 AM" after
            // the date, with both times taken from the parsed values.
            holder.eventTimeSummary.text = "$dateStart @ $timeStart-$timeStop"


            // Determine if this booking is in the past
            if (pEnd.isBeforeNow){
                // Change background color to grey and make non-clickable
                holder.actionButton.text = "This booking is in the past."
                holder.actionButton.backgroundGradientRecolor(ContextCompat.getColor(context, R.color.md_grey_600))
                // Clickability is set in both branches because the holder views are recycled
                // between rows.
                holder.actionButton.isClickable = false
            }else{
                // Change background color to the primary color so user knows what to click to cancel
                holder.actionButton.text = "Cancel Booking"
                holder.actionButton.backgroundGradientRecolor(primaryColor)
                holder.actionButton.isClickable = true
            }



        } catch (e : Exception){
            Timber.e(e)
            // crashAnalyticsUtil may be null, in which case the error is only logged through
            // Timber.
            crashAnalyticsUtil?.logCrash(e)
            holder.eventTimeSummary.text = "Error fetching time."
            holder.actionButton.setText("Error with booking.")
            // The default gradient background is restored here, replacing any colour that a
            // previous binding of this view applied.
            holder.actionButton.background = ContextCompat.getDrawable(context, R.drawable.rounded_button_background_gradient)
        }



    }

    override fun getItemCount(): Int {
        return bookings.size
    }
}
