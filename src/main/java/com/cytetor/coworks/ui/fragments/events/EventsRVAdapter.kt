/*
 * Shows a list of Booking events as cards in a RecyclerView. For each card it sets the title, the
 * formatted start time, the location, a tinted photo and an attendee count, and it hands the join
 * button's look to updateJoinButtonState. The adapter owns the event list: add and addAll append
 * to it and clear empties it, each with a matching change notification. Holders sort clicks two
 * ways. Join-related clicks pass through the adapter to the listener given in the constructor. Any
 * other click navigates to the event detail, passing the booking's id and the booking as JSON.
 */
package com.cytetor.coworks.ui.fragments.events

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.Booking
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.util.listeners.OnRecylerViewButtonClickListener
import com.cytetor.coworks.util.services.CrashAnalyticsUtil
import com.squareup.picasso.Picasso

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import timber.log.Timber

/**
 * The adapter also acts as the button listener that each holder reports to, and it forwards every
 * call unchanged to the constructor's listener. The context must be a MainActivity, because
 * binding casts it to reach the window manager.
 */
class EventsRVAdapter(
    private val context: Context,
    private val onRecylerViewButtonClickListener: OnRecylerViewButtonClickListener,
    private val crashAnalyticsUtil: CrashAnalyticsUtil?,
    private val primaryColor: Int,
    private val gson: Gson,
    private val currentUser: UserThicck
) :
    RecyclerView.Adapter<EventsRVAdapter.EventsRVHolder>(), OnRecylerViewButtonClickListener {

    /**
     * Holders get a reference to this same list, so a holder reads the item at its current adapter
     * position rather than a copy.
     */
    private val events = ArrayList<Booking>()
    /**
     * Overwritten on every bind, so it holds whichever holder was bound most recently.
     */
    private var eventsRVHolder: EventsRVHolder? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventsRVHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.card_event, parent, false)
        // Passing this adapter as the listener makes join clicks travel from the holder to the
        // adapter and then to the outer listener.
        return EventsRVHolder(v, context, events, this)
    }

    override fun onBindViewHolder(holder: EventsRVHolder, position: Int) {
        val event = events[position]
        Timber.i("Updating event at $position -- $event")

        val outMetrics = DisplayMetrics()
        val windowManager = (context as MainActivity).windowManager
        windowManager.defaultDisplay.getMetrics(outMetrics)

        this.eventsRVHolder = holder
        updateJoinButtonState(
            context,
            event,
            holder.buttonLayout,
            holder.eventJoinLottie,
            holder.eventJoinLabelTV,
            holder.externalJoinConstraint,
            primaryColor,
            currentUser
        )

        holder.cardEventTitle.text = event.name

        try {
            // The start time must carry milliseconds and a numeric zone offset to match this
            // pattern; any other shape throws and ends up in the catch below.
            val start =
                DateTime.parse(event.startTime, DateTimeFormat.forPattern("YYYY-MM-dd'T'HH:mm:ss.SSSZ"))
            val dateFormat = DateTimeFormat.forPattern("MMM. dd, YYYY")
            val timeFormat = DateTimeFormat.forPattern("hh:mm a")
            holder.cardEventTime.text =
                "${dateFormat.print(start)} - ${timeFormat.print(start)}"
        } catch (e: Exception) {
            Timber.e(e)
            crashAnalyticsUtil?.logCrash(e)
            holder.cardEventTime.text = "Error getting time."
        }

        // A room name takes precedence over the free-text location. A null or empty location
        // clears the text.
        if (event.room != null) {
            // A room name, when present, is shown even if a free-text location is also set.
            holder.cardEventLocation.text = event.room.name
        } else if (event.location != null && !event.location.equals("", ignoreCase = true)) {
            holder.cardEventLocation.text = event.location
        } else {
            holder.cardEventLocation.text = ""
        }

        // Past events get a lighter overlay than upcoming ones
        if (event.endTimeObject != null && event.endTimeObject.toDateTime()
                .isBeforeNow
        ) {
            // Both branches clear and then set a filter, because a recycled holder still carries
            // the tint of the item it showed before.
            holder.cardEventPhoto.clearColorFilter()
            holder.cardEventPhoto.setColorFilter(
                ContextCompat.getColor(context, R.color.pastEventTranslucentFilter),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {
            holder.cardEventPhoto.clearColorFilter()
            holder.cardEventPhoto.setColorFilter(
                ContextCompat.getColor(context, R.color.blackTranslucentFilter),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        // Falls back to the bundled placeholder when the event has no photo or the photo has no
        // URL.
        if (event.eventPhoto != null) {
            val eventPhoto = event.eventPhoto
            if (eventPhoto.fileUrl != null) {
                Picasso.get().load(eventPhoto.fileUrl).into(holder.cardEventPhoto)
            } else {
                Picasso.get().load(R.drawable.placeholder_events).into(holder.cardEventPhoto)
            }
        } else {
            Picasso.get().load(R.drawable.placeholder_events).into(holder.cardEventPhoto)
        }

        // The count is hidden when isLinkValid accepts the external registration URL or when the
        // maximum is zero or less. For example, 3 attendees with a maximum of 10 shows "3/10
        // attendees".
        if (isLinkValid(event.externalRegistrationUrl) || event.getAttendeeMax() <= 0) {
            holder.attendeeMaxValue.visibility = View.GONE
        } else {
            holder.attendeeMaxValue.visibility = View.VISIBLE
            holder.attendeeMaxValue.text = "${event.attendees.size}/${event.getAttendeeMax()} attendees"
        }

    }

    override fun getItemCount(): Int {
        return events.size
    }

    /**
     * Inserts items one at a time, so each item fires its own insert notification.
     */
    fun addAll(items: List<Booking>) {
        for (item in items) {
            add(item)
        }
    }

    fun clear() {
        events.clear()
        // Every position is gone, so a full data-set refresh is sent.
        notifyDataSetChanged()
    }

    override fun <T> onRecyclerViewButtonClicked(holder: T, pos: Int) {
        onRecylerViewButtonClickListener.onRecyclerViewButtonClicked(holder, pos)
    }

    fun add(item: Booking) {
        this.events.add(item)
        // A new item always goes at the end; on a list of 4 items it is inserted and notified at
        // position 4.
        notifyItemInserted(events.size - 1)
    }

    fun getEvent(position: Int): Booking {
        return events[position]
    }

    override fun getItemId(position: Int): Long {
        // Every booking must have a non-null id here; the !! throws on a null id.
        return events[position].id!!.toLong()
    }

    /**
     * Declared inner so its click handling can use the outer adapter's Gson.
     */
    inner class EventsRVHolder(
        itemView: View,
        context: Context,
        private val eventList: List<Booking>?,
        private val listener: OnRecylerViewButtonClickListener
    ) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var cardView: CardView
        var cardEventTitle: TextView
        var cardEventTime: TextView
        var cardEventPhoto: ImageView
        var eventJoinLabelTV: TextView
        var eventJoinLottie: LottieAnimationView
        var externalJoinConstraint: ConstraintLayout
        var cardEventLocation: TextView
        var buttonLayout: ConstraintLayout
        var attendeeMaxValue: TextView

        init {

            // A null list is only logged; construction carries on.
            if (eventList == null) {
                Timber.e("List was empty!")
            }

            // Only the card root and buttonLayout register this holder as their click listener.
            itemView.setOnClickListener(this)

            cardView = itemView.findViewById(R.id.card_view)
            cardEventTitle = itemView.findViewById(R.id.name)
            cardEventTime = itemView.findViewById(R.id.eventTimeSummary)
            cardEventPhoto = itemView.findViewById(R.id.eventImageview)
            eventJoinLabelTV = itemView.findViewById(R.id.event_join_text)
            eventJoinLottie = itemView.findViewById(R.id.event_join_lottie)
            externalJoinConstraint = itemView.findViewById(R.id.external_join_constraint)
            cardEventLocation = itemView.findViewById(R.id.eventLocationTitle)
            buttonLayout = itemView.findViewById(R.id.buttonLayout)
            attendeeMaxValue = itemView.findViewById(R.id.attendee_max_value)

            buttonLayout.setOnClickListener(this)

        }

        override fun onClick(v: View) {
            Timber.i("Clicked ${v.id}")

            // Join-related views go to the listener; anything else opens the event detail
            if (v.id == R.id.event_join_text
                || v.id == R.id.event_join_lottie
                || v.id == R.id.buttonLayout
                || v.id == R.id.external_join_constraint
                || v.id == R.id.eventJoinExternalLabel
                || v.id == R.id.external_link_iv
            ) {
                Timber.i("Clicked A button")
                listener.onRecyclerViewButtonClicked(this, adapterPosition)
            } else {
                Timber.i("Clicked B button")
                val args = Bundle()
                val eventDetail = EventDetail.newInstance()

                // adapterPosition is negative when the holder is no longer bound to an item. In
                // that case navigation still happens, but with an empty bundle.
                if (adapterPosition >= 0) {
                    // The detail screen receives both the numeric id and the full booking
                    // serialized with the adapter's Gson.
                    args.putInt("bookingId", eventList!![adapterPosition].id)
                    args.putString("booking",
                        gson.toJson(eventList!![adapterPosition])
                    )
                }

                eventDetail.arguments = args

                try {
                    // Tries the card-click action first. If that navigation throws, it navigates
                    // straight to the detail destination with the same arguments.
                    Navigation.findNavController(v).navigate(R.id.event_card_click, args)
                } catch (e: Exception) {
                    Navigation.findNavController(v).navigate(R.id.eventsDetailFragment, args)
                }


                Timber.i("Commited fragment transaction")
            }
        }

    }

}
