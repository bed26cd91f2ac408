/*
 * Shows a confirmation screen for booking a room in a chosen time slot, then submits the booking
 * and offers to copy it into the device calendar. onCreate reads the room, date, duration and slot
 * from the fragment arguments. setViews fills the screen and derives start and end from the slot.
 * The book button runs bookRoom, which sends the request on an IO thread and handles the answer on
 * the main thread. A successful answer opens a calendar dialog, and either choice in it pops this
 * screen off the navigation back stack.
 */
package com.cytetor.coworks.ui.fragments.bookings

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.navigation.Navigation

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.Booking
import com.cytetor.coworks.data.models.api.coworks.GetBookingResponse
import com.cytetor.coworks.data.models.api.coworks.Room
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.notNullOrEmpty
import com.cytetor.coworks.util.setCursorColor
import com.cytetor.coworks.util.toast
import com.cytetor.coworks.util.services.CrashAnalyticsUtil
import com.squareup.picasso.Picasso

import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.format.DateTimeFormat
import org.json.JSONObject

import retrofit2.HttpException

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

class BookingConfirmation : BaseFragment() {
    /**
     * Holds the in-flight booking request so onDestroyView can unsubscribe from it.
     */
    private var subscription: Subscription? = null
    private var room: Room? = null
    private var bookingDuration: Int = 0
    private var chosenTimeSlot: Interval? = null
    private var selectedDateTime: DateTime? = null
    /**
     * start and end are filled by setViews from chosenTimeSlot and later read by bookRoom and the
     * calendar intent; bookRoom needs both to be set.
     */
    internal var start: DateTime? = null
    internal var end: DateTime? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_booking_confirmation, container, false)
    }

    /**
     * The room and the slot arrive as Gson JSON strings, and the date arrives as epoch millis.
     * Without arguments, every field keeps its default of null or 0.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            room = gson.fromJson(bundle.getString(Bookings.KEY_ROOM), Room::class.java)
            // Bundle.getLong returns 0 for a missing key, which gives a DateTime at the epoch
            // rather than null.
            selectedDateTime = DateTime(bundle.getLong(Bookings.SELECTED_DATE_TIME))
            bookingDuration = bundle.getInt(Bookings.BOOKING_DURATION)
            chosenTimeSlot = gson.fromJson(bundle.getString(Bookings.CHOSEN_TIME_SLOT), Interval::class.java)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setViews()
    }


    /**
     * Fills every label from the fields set in onCreate and wires the book button. It must run
     * after the view exists, because each lookup goes through requireView.
     */
    private fun setViews() {
        requireView().findViewById<Button>(R.id.book_button).backgroundGradientRecolor(coworksPreferences.colorPrimaryInt)
        requireView().findViewById<ImageView>(R.id.occupancy_imageview).setColorFilter(coworksPreferences.colorPrimaryInt)
        ViewCompat.setBackgroundTintList(requireView().findViewById<EditText>(R.id.booking_title_edittext), ColorStateList.valueOf(coworksPreferences.colorPrimaryInt))
        requireView().findViewById<EditText>(R.id.booking_title_edittext).setCursorColor(coworksPreferences.colorPrimaryInt)

        room?.notNullOrEmpty {
            if (it.name != null) {
                requireView().findViewById<TextView>(R.id.roomTitle).text = it.name
            }

            if (it.capacity != null) {
                // For example, a capacity of 8 shows "Fits 8".
                requireView().findViewById<TextView>(R.id.roomCapacityLabel).text = "Fits " + it.capacity!!
            }

            // Without a photo URL the placeholder drawable is loaded, so the image view never
            // keeps a stale picture.
            if (it.roomPhoto != null && it.roomPhoto?.fileUrl != null) {
                Picasso.get().load(it.roomPhoto?.fileUrl).into(requireView().findViewById<ImageView>(R.id.roomImageView))
            } else {
                Picasso.get().load(R.drawable.placeholder_conference).into(requireView().findViewById<ImageView>(R.id.roomImageView))
            }
        }

        if (chosenTimeSlot != null) {
            // Parsing the instants' string form turns the interval ends into standalone DateTime
            // values for later use in bookRoom and the calendar intent.
            start = DateTime.parse(chosenTimeSlot!!.start.toString())
            end = DateTime.parse(chosenTimeSlot!!.end.toString())

            // The time label reads like "9:30 AM - 10:30 AM (zone)". The zone abbreviation is
            // printed from end.
            val fmt = DateTimeFormat.forPattern("MMMM dd, yyyy")
            val timeFmt = DateTimeFormat.forPattern("h:mm a")
            val zoneFmt = DateTimeFormat.forPattern("zzz")

            // The date comes from selectedDateTime, not from the slot's own start.
            requireView().findViewById<TextView>(R.id.date_textview).text = fmt.print(selectedDateTime)
            requireView().findViewById<TextView>(R.id.time_textview).text = timeFmt.print(start!!) + " - " + timeFmt.print(end!!) + " (" + zoneFmt.print(end!!) + ")"
        } else {
            Timber.e("Chosen time slot is null")
        }

        // For example, a duration of 60 shows "60 minutes".
        requireView().findViewById<TextView>(R.id.duration_textview).text = "$bookingDuration minutes"

        if (currentUser != null) {
            // Prefills an editable title of the form "<firstName> <lastName>'s Booking", which
            // becomes the booking and calendar title.
            requireView().findViewById<EditText>(R.id.booking_title_edittext).setText(currentUser!!.firstName + " " + currentUser!!.lastName + "'s Booking")
        }


        //Set colors
        if (requireView().findViewById<View>(R.id.included_room_card).findViewById<ImageView>(R.id.occupancy_imageview) != null) {
            // The occupancy icon inside the included room card is tinted only if the card layout
            // contains it.
            requireView().findViewById<View>(R.id.included_room_card).findViewById<ImageView>(R.id.occupancy_imageview).setColorFilter(coworksPreferences.colorPrimaryInt, PorterDuff.Mode.SRC_ATOP)
        }

        requireView().findViewById<Button>(R.id.book_button).setOnClickListener { bookRoom() }
    }

    /**
     * Disables the button to block repeat submissions. onCompleted and onError turn it back on.
     */
    private fun bookRoom() {
        requireView().findViewById<Button>(R.id.book_button).isEnabled = false

        // Builds the start from the current time, then takes only the hour and minute from start
        // and the date from selectedDateTime, and zeroes seconds and millis. For example, start
        // 9:30 on selected day D gives D 09:30:00.000 in the default zone. endSlot below is built
        // the same way, so both ends fall on the selected day.
        val beginSlot = DateTime()
                .withHourOfDay(start!!.hourOfDay)
                .withMinuteOfHour(start!!.minuteOfHour)
                .withDate(selectedDateTime!!.year, selectedDateTime!!.monthOfYear, selectedDateTime!!.dayOfMonth)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)

        val endSlot = DateTime()
                .withHourOfDay(end!!.hourOfDay)
                .withMinuteOfHour(end!!.minuteOfHour)
                .withDate(selectedDateTime!!.year, selectedDateTime!!.monthOfYear, selectedDateTime!!.dayOfMonth)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)

        // The ISO strings include the zone offset, so the server gets absolute times.
        val bookingStartString = beginSlot.toDateTimeISO().toString()
        val bookingEndString = endSlot.toDateTimeISO().toString()

        // Arguments are user id, room id, campus id, start, end, the typed title and a fixed
        // source tag. Each of the ids must be non-null here.
        subscription = realApiService.bookRoom(
                currentUser!!.id,
                room!!.id!!,
                currentCampus!!.id,
                bookingStartString,
                bookingEndString,
                requireView().findViewById<EditText>(R.id.booking_title_edittext)!!.text.toString(),
                "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GetBookingResponse>() {
                    // In RxJava 1, onCompleted follows onNext on success and is not called after
                    // onError, so the success snackbar shows only for a completed call.
                    override fun onCompleted() {
                        requireView().findViewById<Button>(R.id.book_button)?.isEnabled = true
                        Timber.i("getApiEvents: onCompleted called")
                        (activity as MainActivity?)?.launchSnackBar("Booked room successfully!", null, null)
                    }

                    // For an HTTP error, the message is read from a body shaped like
                    // {"error":{"message":...}}. If the body is missing, not JSON or lacks that
                    // path, a fixed slot-unavailable message is shown instead. Non-HTTP errors get
                    // a generic message. Every failure is logged and sent as a "booking_failed"
                    // event.
                    override fun onError(e: Throwable) {
                        requireView().findViewById<Button>(R.id.book_button)?.isEnabled = true
                        if (e is HttpException) {
                            val errorMessage = try {
                                val bodyString = e.response()!!.errorBody()!!.string()
                                val jsonObject = JSONObject(bodyString)
                                val error = jsonObject.getJSONObject("error")
                                error.getString("message")
                            } catch (exception: Exception) {
                                "This timeslot is not available for this room!"
                            }

                            (activity as? MainActivity)?.launchSnackBar(errorMessage, null, null)
                        } else {
                            (activity as? MainActivity)?.launchSnackBar("An unexpected error occured. Please try again.", null, null)
                        }
                        Timber.e("booking_failed", e)
                        eventLoggingUtil.logBundleEvent("booking_failed",
                                CrashAnalyticsUtil.LogBundleBuilder().error(e.message).buildBundle())
                        Timber.e(e)
                    }

                    // A non-null response hands its booking to the calendar dialog. Its fields are
                    // not read there; the dialog uses start, end and the title field.
                    override fun onNext(bookingResponse: GetBookingResponse?) {
                        Timber.i("getApiEvents: onNext: called")
                        if (bookingResponse != null) {
                            sendNativeCalendarPush(bookingResponse.booking!!)
                        } else {
                            Timber.i("Results", "The list was null!")
                        }
                    }
                })
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // An answer arriving after the view is gone would have no button or dialog to show.
        subscription?.unsubscribe()
    }

    /**
     * Runs only while the fragment is attached. activity is captured before the dialog is shown,
     * so the button callbacks use it later. "Yes" opens the system calendar editor with begin and
     * end in epoch millis and the typed title, falling back to the text "null". Either button then
     * pops this fragment from the nav host's back stack.
     */
    fun sendNativeCalendarPush(booking: Booking) {
        if (context != null) {
            try {
                val currentActivity = activity
                val builder = AlertDialog.Builder(requireContext())
                builder.setMessage("Would you like to add this booking to your calendar?")
                        .setPositiveButton("Yes") { dialog, id ->


                            val calIntent = Intent(Intent.ACTION_EDIT)
                            calIntent.data = CalendarContract.Events.CONTENT_URI
                            start?.apply {
                                calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, millis)
                            }
                            end?.apply {
                                calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, millis)
                            }
                            calIntent.putExtra(CalendarContract.Events.TITLE, requireView().findViewById<EditText>(R.id.booking_title_edittext)?.text?.toString() ?: "null")
                            currentActivity?.startActivity(calIntent)
                            currentActivity?.let {
                                val navController = Navigation.findNavController(it.findViewById(R.id.my_nav_host_fragment))
                                navController.popBackStack()
                            }
                        }
                        .setNegativeButton("No") { dialog, id ->
                            dialog.cancel()
                            currentActivity?.let {
                                val navController = Navigation.findNavController(it.findViewById(R.id.my_nav_host_fragment))
                                navController.popBackStack()
                            }
                        }
                // Create the AlertDialog object and show it
                builder.create().show()
            } catch (e: Exception) {
                // Any exception while building or showing the dialog ends in a toast and a log
                // entry instead of a crash.
                context?.let {
                    it.toast("Failed to push to calendar")
                    Timber.e("Failed to push to calendar.", e.toString())
                }
            }

        }
    }

    companion object {

        /**
         * Sets no arguments, so onCreate leaves room, slot and date unset.
         */
        fun newInstance(): BookingConfirmation {
            return BookingConfirmation()
        }
    }
}
