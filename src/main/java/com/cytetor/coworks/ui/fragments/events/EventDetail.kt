/*
 * Shows one event (a Booking) in a fragment and lets the user join or leave it. onCreate reads a
 * booking id and a JSON copy of the booking from the arguments. onViewCreated draws that copy at
 * once, then, for a positive id, loads the event again over Rx and draws it a second time.
 * populateUI fills every view from localEvent and wires the join button, whose handlers call
 * MainActivity and pass the returned booking through updateAttendees. updateAttendees refills the
 * single eventParticipantList that the attendee adapter is built around.
 */
package com.cytetor.coworks.ui.fragments.events

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.Booking
import com.cytetor.coworks.data.models.api.coworks.GetBookingResponse
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.formatToCoworksDateTimeString
import com.cytetor.coworks.util.notNullOrEmpty
import com.cytetor.coworks.util.toast
import com.cytetor.coworks.util.toastLong
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.fragment_events_detail.*
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class EventDetail : BaseFragment() {

    /**
     * Set in onViewCreated to a horizontal layout for the attendee row; reading it earlier throws
     * because it is lateinit.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var subscription: Subscription? = null
    /**
     * Created fresh in each onViewCreated and handed to the adapter; updateAttendees clears and
     * refills this same list, so the adapter's constructor reference and the list stay the same
     * object.
     */
    private var eventParticipantList: MutableList<UserThicck>? = null
    private var rcAdapter: AttendeesRVAdapter? = null

    /**
     * The booking currently shown. It is replaced by the arguments, the API response and each join
     * or unjoin result; the click handler reads it at click time, so it always acts on the latest
     * copy.
     */
    var localEvent : Booking? = null
    private val hostedString = ""

    /**
     * Stays 0 when the argument is missing, because getInt falls back to 0; only a positive value
     * triggers the network load.
     */
    private var bookingId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_events_detail, container, false)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // Without arguments both fields keep their defaults, so nothing is drawn and nothing is
        // fetched.
        arguments?.let{
            try{
                bookingId = it.getInt("bookingId")
                localEvent = gson.fromJson(it.getString("booking"), Booking::class.java)
            }catch (e: NullPointerException){
                e.printStackTrace()
                Timber.e(e)
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        eventParticipantList = ArrayList()

        // Drawing the passed-in copy first fills the screen before the network answer arrives.
        localEvent?.let{
            populateUI()
        }

        if(bookingId > 0)
        {
            getApiEvent(bookingId)
        }

        // The adapter is built after the first populateUI call, so on a first view creation that
        // call passes a null rcAdapter and its notifyDataSetChanged does nothing.
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        participantsRecyclerView?.layoutManager = linearLayoutManager
        rcAdapter = AttendeesRVAdapter(
            context,
            eventParticipantList,
            (activity as MainActivity).navController,
            gson,
            0
        )
        participantsRecyclerView?.adapter = rcAdapter
    }

    /**
     * Safe to call repeatedly: onViewCreated calls it for the cached booking, and getApiEvent
     * calls it again on completion; each call re-sets texts, images and click listeners from
     * localEvent.
     */
    fun populateUI(){

            hosted_by_imageview?.setColorFilter(coworksPreferences.colorPrimaryInt)

            updateRVAllCards(rcAdapter)
            rcAdapter?.notifyDataSetChanged()

        localEvent?.let{ thisEvent ->
            eventImageview?.let{
                backgroundGradientRecolor(eventImageview, coworksPreferences.colorPrimaryInt)

                // Falls back to the bundled placeholder when either the photo or its URL is
                // missing.
                if(thisEvent.eventPhoto != null){
                    if(thisEvent.eventPhoto.fileUrl != null)
                    {
                        Picasso.get().load(thisEvent.eventPhoto.fileUrl).into(eventImageview)
                    }
                    else
                    {
                        Picasso.get().load(R.drawable.placeholder_events).into(eventImageview)
                    }

                }
                else
                {
                    Picasso.get().load(R.drawable.placeholder_events).into(eventImageview)
                }
            }

            name?.let{
                name.text = thisEvent.name
            }

            descriptionContent?.let{
                val descriptionHtml = thisEvent.descriptionHtml
                val plainDescription = thisEvent.description

                // HTML text goes into the textContent web view, and only the plain branches write
                // descriptionContent. Example: an empty HTML string with a plain description of
                // "Lunch" shows "Lunch" as text.
                if(descriptionHtml != null && descriptionHtml != "")
                {
                    textContent.loadDataWithBaseURL(null, descriptionHtml, "text/html", "UTF-8", null)
                }
                else if (plainDescription != null)
                {
                    descriptionContent.text = plainDescription
                }
                else
                {
                    descriptionContent.text = "No Description"
                    // Copies the typeface family of eventTimeSummary and only switches it to
                    // italic for the placeholder text.
                    descriptionContent?.setTypeface(eventTimeSummary?.typeface, Typeface.ITALIC)
                }
            }

            updateJoinButtonState(
                    context,
                    thisEvent,
                    buttonLayout,
                    event_join_lottie,
                    event_join_text,
                    external_join_constraint,
                    coworksPreferences.colorPrimaryInt,
                    getCurrentUser()
            )

            buttonLayout?.setOnClickListener {
                localEvent?.let {
                    // The gate is checked before anything else; refused clicks only log. An event
                    // with a valid external registration link opens in the web view instead of
                    // being joined here.
                    if (allowJoinClick(it, getCurrentUser())) {
                        if(isLinkValid(it.externalRegistrationUrl)){
                            navController?.let { controller ->
                                val bundle = Bundle().apply {
                                    putString("URL", it.externalRegistrationUrl)
                                    putString("resourceName", "${it.name} Registration")
                                }
                                controller.navigate(R.id.action_eventsDetailFragment_to_webviewFragment, bundle)
                            }
                        }else{
                            // Whether the user is already attending decides between unjoin and
                            // join. Each callback stores the returned booking, refreshes attendees
                            // and animates the check mark; a null result leaves everything
                            // unchanged.
                            if (it.amIAttending(getCurrentUser().id)) {
                                (activity as MainActivity).unjoinEvent(it){ unjoinedEvent ->
                                    unjoinedEvent?.let { event ->
                                        localEvent = event
                                        localEvent?.run {
                                            updateAttendees(this)
                                        }

                                        context?.run {
                                            //TODO - make toast animation
                                            toast(this, "Unjoined ${event.name}.")
                                        }

                                        animateCheckMark(event, event_join_lottie, event_join_text, getCurrentUser())
                                    }
                                }
                            } else {
                                (activity as MainActivity).joinEvent(it){ joinedEvent ->
                                    joinedEvent?.let { event ->
                                        localEvent = event
                                        localEvent?.run {
                                            updateAttendees(this)
                                        }

                                        // The join message names the booking captured when the
                                        // click happened, while the unjoin message names the
                                        // returned event.
                                        context?.run {
                                            //TODO - make toast animation
                                            toast(this, "Joined ${it.name}.")
                                        }
                                        animateCheckMark(event, event_join_lottie, event_join_text, getCurrentUser())

                                    }

                                }
                            }

                        }

                        // Runs straight after the join or unjoin call is made, using whatever
                        // localEvent holds at that moment.
                        localEvent?.run {
                            updateJoinButtonState(
                                    context,
                                    this,
                                    buttonLayout,
                                    event_join_lottie,
                                    event_join_text,
                                    external_join_constraint,
                                    coworksPreferences.colorPrimaryInt,
                                    getCurrentUser()
                        )
                    }
                    } else {
                        Timber.i("Not allowing click!!!")
                    }
                }
            }

            // Parse time
            val start: DateTime = DateTime.parse(thisEvent.startTime, DateTimeFormat.forPattern("YYYY-MM-d'T'HH:mm:ss.SSSZ"))
            // Uses the device default zone because offset parsing is not requested, so start and
            // end are shown in local time. A malformed string throws here and stops the rest of
            // populateUI.
            val end: DateTime = DateTime.parse(thisEvent.endTime, DateTimeFormat.forPattern("YYYY-MM-d'T'HH:mm:ss.SSSZ"))

            // Only the start date is printed. Example: a start at 14:05 and an end at 15:30 in
            // local time print as "<MMM dd>  02:05 PM - 03:30 PM".
            val timeFormatterMMDDs: DateTimeFormatter = DateTimeFormat.forPattern("MMM dd")
            val timeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("hh:mm a")

            eventTimeSummary?.let{
                eventTimeSummary.text = timeFormatterMMDDs.print(start) + "  " +
                        timeFormatter.print(start) + " - " + timeFormatter.print(end)
            }

            // A room name takes priority over the free-text location; a null or blank location
            // leaves the title as it was.
            val room = thisEvent.room

            if(room != null){
                eventLocationTitle?.let{
                    eventLocationTitle.text = room.name
                }
            }
            else{
                val location = thisEvent.location
                if(location != null && !location.equals("",true)){
                    eventLocationTitle?.let{
                        eventLocationTitle.text = location
                    }
                 }
             }

            val informationLink = thisEvent.externalInformationUrl

            // A non-empty link reveals both the links header and the container; the click opens
            // the same web view screen used for external registration.
            if(informationLink != null && informationLink != "")
            {
                links?.visibility = View.VISIBLE
                informationLinkContainer?.visibility = View.VISIBLE
                informationLinkContainer?.setOnClickListener{
                    navController?.let{ controller ->
                        val bundle = Bundle().apply {
                            putString("URL", informationLink)
                            putString("resourceName", "Information Link")
                        }
                        controller.navigate(R.id.action_eventsDetailFragment_to_webviewFragment, bundle)
                    }

                }
            }
            else
            {
                // INVISIBLE keeps the container's space in the layout and leaves the links header
                // as it was.
                informationLinkContainer?.visibility = View.INVISIBLE
            }

            }
    }

    internal fun updateAttendees(event: Booking){

        notNullOrEmpty(event){

            // With external registration only the title changes; the attendee list and adapter
            // keep their previous contents.
            if(isLinkValid(event.externalRegistrationUrl))
            {
                attendeesTitle?.let{
                    it.text = "Attendees are managed externally"
                }
            }
            else
            {
                // The list is cleared before the booking's attendees are added, so repeated calls
                // replace the entries rather than appending duplicates.
                eventParticipantList?.let{
                    it.clear()
                    eventParticipantList?.addAll(event.attendees)
                }
                // The adapter receives a copy, so later clears of eventParticipantList don't alter
                // the items it was just given.
                rcAdapter?.replaceItems(eventParticipantList?.toMutableList())
                eventParticipantList?.let{ list ->
                    attendeesTitle?.let{
                        it.text = parseAttendeesTitle(list.size, event.attendeeMax, event.attendeeJoinDeadline)
                    }
                }
            }

        }
    }

    /**
     * Builds the attendee header from the string resource. Example: 5 attendees with a maximum of
     * 20 give "<title> (5/20)"; a null or zero maximum gives "<title> (5)". A deadline appends " |
     * Join By: " and the formatted time. It returns "" when resources is null, and the bare title
     * when the attendeesTitle view is absent.
     */
    private fun parseAttendeesTitle(numAttendees : Int, maxAttendees: Int?, joinDeadline: String?): String{

        var title = ""
        resources?.let {
            title = it.getString(R.string.attendees_title)

            attendeesTitle?.let{
                val builder = StringBuilder(title)

                builder.append(" ($numAttendees")

                if(maxAttendees != null && maxAttendees > 0)
                {
                    builder.append("/$maxAttendees")
                }
                builder.append(")")

                if(joinDeadline != null)
                {
                    // The deadline string is turned into a DateTime by Joda's constructor before
                    // formatting.
                    builder.append(" | Join By: ${formatToCoworksDateTimeString(DateTime(joinDeadline), "MMM dd hh:mm aa")}")
                }
                title = builder.toString()
            }

        }

        return (title)
    }

    private fun parseDurationText(dateTime: DateTime): String {
        val timeFormatter  = DateTimeFormatterBuilder().appendClockhourOfHalfday(1).appendLiteral(":")
            .appendMinuteOfHour(2).appendLiteral(" ").appendHalfdayOfDayText().toFormatter()

        return dateTime.toString(timeFormatter)
    }

    /**
     * Makes the request on the IO scheduler and delivers results on the main thread. The handle is
     * kept in subscription so onDestroyView can cancel it.
     */
    private fun getApiEvent(
            eventId: Int
    ) {
        val call = realApiService.getEvent(eventId)

        subscription = call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GetBookingResponse>() {

                    override fun onCompleted() {
                        Timber.i("getApiEvent: onCompleted called")

                        // onCompleted redraws everything from the booking that onNext stored;
                        // after an error it is not called, so the cached view remains.
                        populateUI()
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        context?.run {
                            toastLong(this, "There was a problem getting the event.")
                        }

                    }

                    override fun onNext(getEventResponse: GetBookingResponse?) {
                        Timber.i("getApiEvent: onNext: called")
                        // A null response or a null booking leaves localEvent unchanged, so the
                        // redraw in onCompleted shows the earlier copy.
                        if (getEventResponse == null){
                            Timber.i("Results: The list was null!")
                            return
                        }

                        if(getEventResponse.booking != null){
                            Timber.i("Results [Events] ", getEventResponse.booking.toString())

                            localEvent = getEventResponse.booking;

                            updateAttendees(getEventResponse.booking)
                        }

                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An answer arriving after the view is gone would have nothing to show on.
        subscription?.unsubscribe()
    }

    companion object {

        /**
         * Creates the fragment with no arguments, so bookingId stays 0 and localEvent null until
         * arguments are supplied.
         */
        fun newInstance(): EventDetail {
            return EventDetail()
        }


    }



}
