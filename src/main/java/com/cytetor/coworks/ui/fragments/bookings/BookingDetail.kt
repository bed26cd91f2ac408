/*
 * Shows one room's details for a chosen booking start time and offers its free time slots as
 * buttons. Arguments read in onCreate (room as JSON, start time in millis, duration) fill the
 * fields that onViewCreated uses to set the toolbar title, header photo, capacity line, time
 * heading and description. loadButtons then adds one button per availability interval. Each
 * button's id is its interval's index, so a tap in onClick picks that interval and forwards it,
 * with the original arguments, to the booking confirmation screen.
 */
package com.cytetor.coworks.ui.fragments.bookings

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.navigation.Navigation

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.Room
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.notNullOrEmpty
import com.cytetor.coworks.util.setMarginExtensionFunction
import com.squareup.picasso.Picasso

import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatterBuilder

class BookingDetail : BaseFragment(), View.OnClickListener {

    /**
     * Set only from the KEY_ROOM argument; while null, onViewCreated skips all room-specific
     * content and no slot buttons are created.
     */
    private var room: Room? = null
    /**
     * Heading time for the screen, passed on unchanged to the confirmation screen.
     */
    private var bookingStartTime: DateTime? = null
    /**
     * Copied from the arguments and forwarded as is; this fragment does not use it otherwise.
     */
    private var bookingDuration: Int = 0
    /**
     * One LayoutParams instance, recreated on each loadButtons call and shared by every button
     * that call adds.
     */
    private var params: LinearLayout.LayoutParams? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_booking_detail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Init date time object to provide some kind of default.
        bookingStartTime = DateTime()
        // A fragment made through newInstance has no arguments, so the current-time default stays
        // and room stays null.
        val bundle = this.arguments
        bundle?.notNullOrEmpty {
            room = gson.fromJson(it.getString(Bookings.KEY_ROOM), Room::class.java)
            // Bundle.getLong returns 0 when the key is missing, which gives the epoch rather than
            // the current time.
            bookingStartTime = DateTime(it.getLong(Bookings.SELECTED_DATE_TIME))
            if (bookingStartTime == null) {
                bookingStartTime = DateTime()
            }
            bookingDuration = it.getInt(Bookings.BOOKING_DURATION)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // run makes the room's properties (name, roomPhoto, type, capacity, description,
        // availabilityIntervals) readable unqualified in this block.
        room?.run {
            getActivity().notNullOrEmpty {
                val mainActivity = it as MainActivity
                // The title is set only when the host has a toolbar; the cast throws if the host
                // is any activity other than MainActivity.
                mainActivity.toolbar?.notNullOrEmpty {
                    it.title = name
                }
            }

            // if there are no photos for the room, then load the default from the res directory
            if (roomPhoto == null || roomPhoto!!.fileUrl == null) {
                Picasso.get().load(R.drawable.placeholder_conference).into(getView()!!.findViewById<ImageView>(R.id.headerImageView))
            } else {
                Picasso.get().load(roomPhoto!!.fileUrl).into(getView()!!.findViewById<ImageView>(R.id.headerImageView))
            }

            // Rooms of type "Equipment" hide the capacity text and icon; every other type shows
            // it, e.g. capacity 8 gives "Fits 8 people".
            if (type != "Equipment") {
                getView()!!.findViewById<TextView>(R.id.fits_text)?.let {
                    it.visibility = View.VISIBLE
                }
                getView()!!.findViewById<ImageView>(R.id.fits_icon)?.let {
                    it.visibility = View.VISIBLE
                }
                getView()!!.findViewById<TextView>(R.id.fits_text)?.let {
                    it.text = "Fits ${capacity} people"
                }
            } else {
                getView()!!.findViewById<TextView>(R.id.fits_text)?.let {
                    it.visibility = View.GONE
                }
                getView()!!.findViewById<ImageView>(R.id.fits_icon)?.let {
                    it.visibility = View.GONE
                }
            }


            val dtfOut = DateTimeFormat.forPattern("MMM dd")
            val dtfTime = DateTimeFormat.forPattern("hh:mm a")

            // With hh and a, a 14:30 start prints as 02:30 PM, after the month and zero-padded day
            // from MMM dd.
            getView()!!.findViewById<TextView>(R.id.roomDetailTimeText)!!.text = "Viewing availability at: " + dtfOut.print(bookingStartTime) + " @ " + dtfTime.print(bookingStartTime)

            getView()!!.findViewById<TextView>(R.id.descriptionText)!!.text = description

            val roomTimeSlots = this.availabilityIntervals

            // The intervals come straight from the room; a null list adds no buttons.
            loadButtons(roomTimeSlots, getView()!!.findViewById(R.id.buttonGroupLinearLayout))
        }

        // Runs even without a room, tinting the capacity icon with the saved primary colour.
        getView()!!.findViewById<ImageView>(R.id.fits_icon).setColorFilter(coworksPreferences.colorPrimaryInt, PorterDuff.Mode.SRC_ATOP);

    }

    /**
     * Builds one styled button per interval, labelled by parseDurationText, with this fragment as
     * click listener. Each button's id is set to its index so onClick can look the interval up
     * again; nothing is added while the list or context is null.
     */
    private fun loadButtons(availabilityIntervals: List<Interval>?, layout: LinearLayout?) {
        params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val context = context
        if (availabilityIntervals != null && context != null) {
            for (i in availabilityIntervals.indices) {
                val interval = availabilityIntervals.get(i)
                val button = Button(context)
                button.layoutParams = params
                button.background = ContextCompat.getDrawable(context, R.drawable.rounded_button_background_gradient_small)
                setMarginExtensionFunction(button, 16, 0, 16, 0)
                button.setPadding(16, 0, 16, 0)
                backgroundGradientRecolor(button, coworksPreferences.colorPrimaryInt)
                button.setTextColor(ContextCompat.getColor(context, R.color.button_text_color))
                val startTime = interval.start
                val endTime = interval.end
                button.text = parseDurationText(startTime, endTime)
                button.setOnClickListener(this)
                button.id = i
                layout!!.addView(button)
            }
        }
    }

    /**
     * Formats an interval as start-end with an unpadded hour, two-digit minutes and the half-day
     * marker, e.g. 9:00 to 13:30 gives "9:00 AM-1:30 PM" in an English locale.
     */
    private fun parseDurationText(startTime: DateTime, endTime: DateTime): String {

        val startTimeFormatter = DateTimeFormatterBuilder().appendClockhourOfHalfday(1).appendLiteral(":").appendMinuteOfHour(2).appendLiteral(" ").appendHalfdayOfDayText().toFormatter()
        val endTimeFormatter = DateTimeFormatterBuilder().appendClockhourOfHalfday(1).appendLiteral(":").appendMinuteOfHour(2).appendLiteral(" ").appendHalfdayOfDayText().toFormatter()

        val start = startTime.toString(startTimeFormatter)
        val end = endTime.toString(endTimeFormatter)
        return "$start-$end"
    }

    /**
     * Sends the same three arguments this fragment received plus the chosen slot as JSON, so the
     * confirmation screen can rebuild the room and time. buttonId is the interval index: the third
     * button has id 2 and selects availabilityIntervals[2].
     */
    private fun launchBookingConfirmationFragment(v: View, positions: Int, buttonId: Int) {
        val bundle = Bundle()
        bundle.putString(Bookings.KEY_ROOM, gson.toJson(room))
        bundle.putLong(Bookings.SELECTED_DATE_TIME, bookingStartTime!!.millis)
        bundle.putInt(Bookings.BOOKING_DURATION, bookingDuration)
        bundle.putString(Bookings.CHOSEN_TIME_SLOT, gson.toJson(room!!.availabilityIntervals.get(buttonId)))
        Navigation.findNavController(v).navigate(R.id.bookingConfirmationFragment, bundle)
    }

    /**
     * Only the slot buttons from loadButtons use this listener, so v.id is always an interval
     * index.
     */
    override fun onClick(v: View) {
        launchBookingConfirmationFragment(v, 0, v.id)
    }


    companion object {

        /**
         * Creates the fragment without arguments; callers that need a room must set arguments
         * before it is created.
         */
        fun newInstance(): BookingDetail {
            val fragment = BookingDetail()
            return fragment
        }
    }

}
