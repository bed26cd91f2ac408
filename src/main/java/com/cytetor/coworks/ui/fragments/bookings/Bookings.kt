/*
 * Shows one page after another of the current campus's rooms: conference rooms, or equipment when
 * the IS_BOOKINGS argument is false. Each room carries the free blocks of the chosen length on the
 * chosen day, and an optional capacity banner sits above the list. The date picker, time picker
 * and duration spinner write the selected* fields. isFilterDifferentAndValid compares them with
 * the filtered* fields of the last search, and a change reloads from page 0 once it passes, after
 * the selected values are copied into the filtered ones. getApiRooms appends each page to the list
 * shared with BookingRVAdapter, and when the request completes it converts booking strings to Joda
 * times and runs calcAvailTimes for every room. Scrolling to the bottom loads the next page,
 * pull-to-refresh reloads page 0 and the banner, and tapping a room or a time pill passes the room
 * as JSON to the detail or confirmation screen.
 */
package com.cytetor.coworks.ui.fragments.bookings

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.ContextPipelineObject
import com.cytetor.coworks.data.models.MinuteInterval
import com.cytetor.coworks.data.models.TimePair
import com.cytetor.coworks.data.models.api.coworks.Booking
import com.cytetor.coworks.data.models.api.coworks.GetRoomCapacityStatusResponse
import com.cytetor.coworks.data.models.api.coworks.GetRoomsAtCampusResponse
import com.cytetor.coworks.data.models.api.coworks.Room
import com.cytetor.coworks.ui.CustomRecyclerView
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.listeners.BookingPillClickListener
import com.cytetor.coworks.util.listeners.OnContextSwitchedChildFragmentListener
import com.cytetor.coworks.util.listeners.RoomDetailClickListener
import com.cytetor.coworks.util.setWithDateObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

/**
 * Acts as its own listener for the date and time dialogs, the duration spinner, the room cards and
 * the booking pills, so every callback reads and writes the same selected and filtered fields.
 */
class Bookings : BaseFragment(), AdapterView.OnItemSelectedListener,
    DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
    RoomDetailClickListener, View.OnClickListener,
    BookingPillClickListener, OnContextSwitchedChildFragmentListener {

    // Selected and filtered DateTimes initialization
    private var selectedBookingDateTime: DateTime? = null
    /**
     * The selected* values follow the pickers, while the filtered* values hold what the last rooms
     * request used; initializeTimes and setFilterValuesToSelectedValues make these two DateTimes
     * the same object, which calcAvailTimes tests with ===.
     */
    private var filteredBookingDateTime: DateTime? = null

    /**
     * Months here are 1-based as in Joda; the date dialog counts from 0, so the conversion happens
     * when the dialog is opened and when it reports back.
     */
    private var selectedYear: Int = 0
    private var selectedMonth: Int = 0
    private var selectedDay: Int = 0
    private var selectedHour: Int = 0
    private var selectedMinute: Int = 0

    private var filteredYear: Int = 0
    private var filteredMonth: Int = 0
    private var filteredDay: Int = 0
    private var filteredHour: Int = 0
    private var filteredMinute: Int = 0

    /**
     * Starts at 30 to match the spinner's default index 1 in timePairs; initializeTimes copies it
     * into the filtered duration.
     */
    private var selectedDurationInMinutes: Int = 30
    private var filteredDurationInMinutes: Int = 0

    // Campus business start time and end time. One day = 1440 minutes/day
    private var campusBusinessStartTimeInMinutes = 0
    /**
     * Last minute of the day; with 15-minute steps the slot builder stops at 1425, since the next
     * step, 1440, exceeds it.
     */
    private val campusBusinessEndTimeInMinutes = 1439

    // Min time slot time for booking on a 24 hour schedule
    private val slotTimeMinimum = 15

    // Set of name value pair for booking duration dropdown
    private var timePairs: MutableList<TimePair>? = null

    /**
     * subscription holds the rooms request and is cancelled before each new one; both
     * subscriptions are cancelled in onDestroyView.
     */
    private var subscription: Subscription? = null
    private var capacitySubscription: Subscription? = null

    /**
     * Built once in onViewCreated and shared by every room; calcAvailTimes copies it before
     * removing slots from it.
     */
    private var slotTimesInMinsList: MutableList<MinuteInterval>? = null

    /**
     * True lists conference rooms, false lists equipment; read from the IS_BOOKINGS argument in
     * onCreate and passed to the adapter and both requests.
     */
    private var isBookings = true

    /**
     * The same list object is handed to BookingRVAdapter, and each page is appended to it in
     * onNext.
     */
    var rooms: MutableList<Room>? = null
    var rcAdapter: BookingRVAdapter? = null

    private var linearLayoutManager: LinearLayoutManager? = null


    /**
     * Labels come out in timePairs order, so a spinner position indexes timePairs directly in
     * onItemSelected; initializeTimes must have filled timePairs first or the !! throws.
     */
    private fun getDurationLengthText(): List<String> {
        // Allows dropdown list creation for user choice on min block of time to reserve
        val durationsStringList: MutableList<String> = ArrayList()
        for (i in timePairs!!.indices) {
            durationsStringList.add(timePairs!![i].label)
        }
        return durationsStringList
    }

    /**
     * Rebuilt from its fields so that seconds and milliseconds are zero: at 10:20:45.300 it
     * returns 10:20:00.000. Each read calls DateTime.now() again.
     */
    private val nowDateTime: DateTime
        get() {
            val currentDateTime = DateTime.now()
            val currentYear = currentDateTime.year
            val currentMonth = currentDateTime.monthOfYear
            val currentDay = currentDateTime.dayOfMonth
            val currentHour = currentDateTime.hourOfDay
            val currentMinute = currentDateTime.minuteOfHour
            return DateTime(currentYear,
                currentMonth,
                currentDay,
                currentHour,
                currentMinute)
        }

    /**
     * isLoading and isLastPage gate the scroll listener, so no new page is asked for while one is
     * loading or after the last page; currentPage is 0-based and perPage rooms are asked for each
     * time.
     */
    private var onScrollListener: RecyclerView.OnScrollListener? = null
    var isLoading = false
    var isLastPage = false
    var isLoadingCapacityStatus = false
    var currentPage = 0
    private var perPage = 8

    /**
     * Compares the six values field by field, so a change in any one of them counts. Reading it
     * can show a toast, and each picker or spinner event reads it once.
     */
    private val isFilterDifferentAndValid: Boolean
        get() {

            // If nothing has changed ...
            if (selectedYear == filteredYear && selectedMonth == filteredMonth && selectedDay == filteredDay && selectedHour == filteredHour && selectedMinute == filteredMinute && selectedDurationInMinutes == filteredDurationInMinutes) {
                Timber.i("Search", "Nothing changed in the filter")
                return false
            }

            // The selected time is before now and may need a warning to the user
            return if (selectedBookingDateTime!!.isBefore(nowDateTime)) {

                // Accepted if the selected minute is at least slotTimeMinimum below the current minute of the day
                if (selectedMinute <= nowDateTime.minuteOfDay - slotTimeMinimum) {
                    true
                } else {
                    Toast.makeText(context, "This date is in the past!", Toast.LENGTH_SHORT).show()
                    false
                }

                // Something has changed in the filter, but it is not INVALID (i.e. not in the past)
            } else {
                Timber.i("Search", "SOMETHING changed in the filter")

                // SELECTED BOOKING TIME is in the future - it is both DIFFERENT and VALID
                true
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers for campus context changes, which arrive at notifyFragmentOfContextChange.
        setChildContextListener(this)

        // Without arguments isBookings keeps its default of true.
        arguments?.let {
            isBookings = it.getBoolean(IS_BOOKINGS)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Empties the menu, so this screen adds no entries to it.
        menu.clear()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bookings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: the times and timePairs must exist before the slot list, the spinner and
        // the first rooms request (started inside initializeRecyclerView) read them, and
        // onCompleted needs slotTimesInMinsList.
        initializeTimes()

        // Creates the list of time slots that can be represented as start time of a reservation
        slotTimesInMinsList = intializeDayTimeSlotInMinutes(campusBusinessStartTimeInMinutes,
            campusBusinessEndTimeInMinutes,
            slotTimeMinimum)

        initializeRecyclerView(view)
        initializeSearchFilters()
        intializeListeners()
        // Runs alongside the first rooms request and either fills the banner or hides it.
        fetchCapacityStatus()
    }

    private fun intializeListeners() {
        val listener = object : View.OnClickListener {
            override fun onClick(view: View) {
                when (view.id) {
                    R.id.calendarImageView, R.id.calendarText -> {
                        // The dialog takes a 0-based month, hence selectedMonth - 1; onDateSet
                        // adds the 1 back.
                        val calendar = DatePickerDialog.newInstance(this@Bookings,
                            selectedYear,
                            selectedMonth - 1,
                            selectedDay)
                        calendar.accentColor = coworksPreferences.colorPrimaryInt
                        calendar.show(fragmentManager!!, "Datepickerdialog")
                    }
                    R.id.timeImageView, R.id.timeText -> {
                        // false asks for 12-hour mode, matching the AM/PM text in timeText.
                        val tpd = TimePickerDialog.newInstance(this@Bookings,
                            selectedHour,
                            selectedMinute,
                            false)
                        tpd.setOnCancelListener {
                            Timber.d("Timepicker Dialog was cancelled")
                        }
                        tpd.accentColor = coworksPreferences.colorPrimaryInt
                        tpd.show(fragmentManager!!, "Timepickerdialog")
                    }
                    else -> {
                    }
                }
            }
        }


        requireView().findViewById<ImageView>(R.id.calendarImageView)
            .setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.calendarText).setOnClickListener(listener)
        requireView().findViewById<ImageView>(R.id.timeImageView).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.timeText).setOnClickListener(listener)
        requireView().findViewById<TextView>(R.id.meetingLengthLabel).setOnClickListener(listener)
    }

    private fun initializeSearchFilters() {
        // 1. Fill in ADAPTER for duration drop down
        val dropdownAdapter =
            ArrayAdapter(context!!, android.R.layout.simple_spinner_item, getDurationLengthText())
        dropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Apply the adapter to the spinner.
        requireView().findViewById<Spinner>(R.id.lengthSpinner).adapter = dropdownAdapter

        // This is the listener for the booking duration dropdown
        requireView().findViewById<Spinner>(R.id.lengthSpinner).onItemSelectedListener = this

        // Set the default selection for the spinner
        requireView().findViewById<Spinner>(R.id.lengthSpinner).setSelection(1)

        // 2. Fill in TIME for time slot selection
        val calendar = DateTime.now()
        val formatter = DateTimeFormat.forPattern("h:mm a")
        val timeText = requireView().findViewById<TextView>(R.id.timeText)
        // Pattern "h:mm a" gives e.g. "9:05 AM"; later picker updates go through formatTime's
        // "hh:mm a" and give "09:05 AM".
        timeText?.setText(formatter.print(calendar))
    }

    /**
     * Seeds the selected and filtered values with the same current minute, so the first filter
     * check sees no change.
     */
    private fun initializeTimes() {
        val calendar: DateTime = DateTime.now()

        selectedYear = calendar.year
        selectedMonth = calendar.monthOfYear
        selectedDay = calendar.dayOfMonth
        selectedHour = calendar.hourOfDay
        selectedMinute = calendar.minuteOfHour

        // SET INITIAL TIME TO RIGHT NOW
        filteredYear = selectedYear
        filteredMonth = selectedMonth
        filteredDay = selectedDay
        filteredHour = selectedHour
        filteredMinute = selectedMinute
        filteredDurationInMinutes = selectedDurationInMinutes

        filteredBookingDateTime = DateTime(filteredYear,
            filteredMonth,
            filteredDay,
            filteredHour,
            filteredMinute)

        // Same object on both sides, which calcAvailTimes relies on through === to skip the slots
        // before the selected time.
        selectedBookingDateTime = filteredBookingDateTime


        // TimePairs are booking block length value and corresponding name
        // E.g. TimePair(60, "1 hour")
        timePairs = ArrayList()
        timePairs?.add(TimePair(15, "15 mins"))
        timePairs?.add(TimePair(30, "30 mins"))
        timePairs?.add(TimePair(45, "45 mins"))
        timePairs?.add(TimePair(60, "1 hour"))
        timePairs?.add(TimePair(90, "1 hour 30 mins"))
        timePairs?.add(TimePair(120, "2 hours"))
        timePairs?.add(TimePair(180, "3 hours"))
        timePairs?.add(TimePair(240, "4 hours"))
    }

    /**
     * isRefresh true restarts at page 0 and clears the adapter; false asks for the next page and
     * appends. onNext appends rooms and updates the cards, onCompleted turns booking strings into
     * Joda times and computes availability, and onError offers a Retry.
     */
    fun getApiRooms(isRefresh: Boolean) {
        // Populate the rooms list with API Rooms

        isLoading = true
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // This refreshing state is read again in onCompleted to decide whether the cards are
        // redrawn.
        swipeRefreshLayout.isRefreshing = true


        if (!isRefresh) {
            currentPage++
        } else {
            linearLayoutManager?.scrollToPosition(0)
            currentPage = 0
            isLastPage = false
            // rcAdapter!! needs initializeRecyclerView to have run first.
            rcAdapter!!.clear()
        }

        // The query window is 24 hours from the filtered time, sent in Joda's ISO-8601 string
        // form. The room type goes as a JSON array with a single element, e.g. ["Conference"].
        // A request still running is dropped, so its rooms never join the new list.
        subscription?.unsubscribe()
        subscription = realApiService.getRoomsAtCampus(
            getCurrentCampus().id,
            gson.toJson(arrayOf(if (isBookings) "Conference" else "Equipment")),
            filteredBookingDateTime.toString(),
            filteredBookingDateTime!!.plusDays(1).toString(),
            perPage.toString(),
            currentPage.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<GetRoomsAtCampusResponse>() {
                override fun onCompleted() {
                    Timber.i("getApiRoomsList onCompleted called")
                    // Runs over the whole rooms list each time a page completes, rooms from
                    // earlier pages included.
                    rooms = parseAndSetTimeObjects(rooms!!)
                    rooms = parseRoomsAndSetAvailbilityIntervals(rooms!!)
                    isLoading = false
                    // Cards are redrawn here while the refresh spinner is still on, after the
                    // rooms have their availability intervals.
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
                        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                            updateRVAllCards(rcAdapter)
                        }
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                            false
                    }
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                    isLoading = false
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    val mainActivity = activity as MainActivity?
                    mainActivity?.launchSnackBar("Failed to fetch rooms.", object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Retry reloads from page 0 rather than repeating the failed page.
                            getApiRooms(true)
                        }
                    }, "Retry")
                }

                override fun onNext(getRoomsAtCampusResponse: GetRoomsAtCampusResponse?) {
                    Timber.i("getApiRoomsList: onNext: called")

                    if (getRoomsAtCampusResponse != null) {
                        Timber.i("Results", getRoomsAtCampusResponse.rooms.toString())
                        // currentPage is 0-based and totalPages is a count: with totalPages 3,
                        // page 2 is the last, after which the scroll listener stops asking.
                        val pagination = getRoomsAtCampusResponse.meta.pagination

                        // Keep paginating through the data
                        if (pagination.totalPages - 1 == currentPage) {
                            // Then this is the last page
                            isLastPage = true
                        }

                        // Appends to the list shared with the adapter; this redraw comes before
                        // onCompleted sets availabilityIntervals for the new rooms.
                        rooms!!.addAll(getRoomsAtCampusResponse.rooms)
                        updateRVAllCards(rcAdapter)
                    } else {
                        Timber.i("Results", "The list was null!")
                    }
                }
            })
        }

    /**
     * When the campus turns the banner off, no request is made and the banner layout is hidden;
     * otherwise the reply's message fills the text and its status picks the icon tint.
     */
    fun fetchCapacityStatus() {

        if (getCurrentCampus().preferences.bookings.isCapacityWindowBannerEnabled) {
            isLoadingCapacityStatus = true
            capacitySubscription = realApiService.getRoomCapacityStatus(getCurrentCampus().id,
                if (isBookings) "Conference" else "Equipment")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GetRoomCapacityStatusResponse>() {
                    override fun onCompleted() {
                        Timber.i("getRoomCapacity onCompleted called")
                        isLoadingCapacityStatus = false
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        val mainActivity = activity as MainActivity?
                        mainActivity?.launchSnackBar(
                            "Failed to fetch the capacity status.",
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    fetchCapacityStatus()
                                }
                            }, "Retry")
                    }

                    override fun onNext(getRoomCapacityResponse: GetRoomCapacityStatusResponse?) {
                        Timber.i("getRoomCapacity: onNext: called")

                        if (getRoomCapacityResponse != null) {
                            Timber.i("Results", getRoomCapacityResponse.toString())

                            requireView().findViewById<TextView>(R.id.capacity_status_text).text =
                                getRoomCapacityResponse.capacity.message
                            // "low", "medium" and "high" each set a tint; any other status keeps
                            // the icon's current tint, while the text and icon are still made
                            // visible.
                            if (getRoomCapacityResponse.capacity.status == "low") {
                                requireView().findViewById<ImageView>(R.id.capacity_icon_iv).setColorFilter(
                                    resources.getColor(
                                        R.color.capacityStatusLow),
                                    PorterDuff.Mode.SRC_IN)
                            } else if (getRoomCapacityResponse.capacity.status == "medium") {
                                requireView().findViewById<ImageView>(R.id.capacity_icon_iv).setColorFilter(
                                    resources.getColor(
                                        R.color.capacityStatusMed),
                                    PorterDuff.Mode.SRC_IN)

                            } else if (getRoomCapacityResponse.capacity.status == "high") {
                                requireView().findViewById<ImageView>(R.id.capacity_icon_iv).setColorFilter(
                                    resources.getColor(
                                        R.color.capacityStatusHigh),
                                    PorterDuff.Mode.SRC_IN)

                            }
                            requireView().findViewById<TextView>(R.id.capacity_status_text).visibility =
                                View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.capacity_icon_iv).visibility =
                                View.VISIBLE
                        } else {
                            Timber.i("Results", "The list was null!")
                        }
                    }
                })
        } else {
            requireView().findViewById<LinearLayout>(R.id.banner_linear_layout).visibility = View.GONE
        }
    }

    // Parse dateStrings passed to list of dateTimeObjects
    fun parseAndSetTimeObjects(rooms: List<Room>): MutableList<Room> {
        for (i in rooms.indices) {
            if (rooms[i].bookings != null) {
                rooms[i].bookings =
                    Booking.changeDateTimeStringsToJodaTimeDateTimes(rooms[i].bookings, analyticsUtil)
            } else {
                Timber.i("changeDateTimeStrings: The room has no bookings.")
            }
        }
        return rooms as MutableList<Room>
    }

    /**
     * A failure in one room is logged and reported through analyticsUtil, that room keeps its
     * previous availabilityIntervals, and the loop goes on with the next room.
     */
    fun parseRoomsAndSetAvailbilityIntervals(rooms: MutableList<Room>): MutableList<Room> {
        // Run the analytics for determining the quick booking times for each room

        for (i in rooms.indices) {
            Timber.i("Room:", rooms[i].name)

            // ROOM AVAILABILITY INTERVAL ANALYTICS
            try {
                rooms[i].availabilityIntervals = calcAvailTimes(rooms[i].bookings,
                    slotTimesInMinsList,
                    filteredBookingDateTime)
            } catch (e: Exception) {
                analyticsUtil.logCrash(e)
                Timber.e(e)
            }
        }
        return rooms
    }

    /**
     * Sets up the list, adapter, empty-state view, pull-to-refresh and paging, then starts the
     * first load.
     */
    fun initializeRecyclerView(view: View) {
        rooms = ArrayList()
        linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<CustomRecyclerView>(R.id.roomsRecyclerView).layoutManager = linearLayoutManager

        // The adapter receives the rooms list object itself, plus this fragment as the room and
        // pill click listener.
        rcAdapter = BookingRVAdapter(context!!,
            rooms,
            this,
            this,
            coworksPreferences.colorPrimaryInt,
            isBookings)
        requireView().findViewById<CustomRecyclerView>(R.id.roomsRecyclerView)?.adapter = rcAdapter

        requireView().findViewById<ImageView>(R.id.empty_list_placeholder_icon).setImageDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.ic_placeholder_calendar_alt_solid))
        requireView().findViewById<CustomRecyclerView>(R.id.roomsRecyclerView)?.setEmptyView(
            requireView().findViewById<ConstraintLayout>(R.id.emptydataset_layout))


        // Pull-to-refresh reloads page 0 and fetches the capacity banner again.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getApiRooms(true)
            // Fetch the capacity status in the capacity refresh window

            fetchCapacityStatus()
        }

        onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Check to see if the list has reached the bottom (i.e. we're at the currentPage)
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!isLoading && !isLastPage) {
                            getApiRooms(false)
                        }
                    }

                }
            }
        }
        requireView().findViewById<CustomRecyclerView>(R.id.roomsRecyclerView)
            ?.addOnScrollListener(onScrollListener!!)

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        getApiRooms(true)
    }

    /**
     * Returns the free blocks of the filtered duration on the selected date for one room, each
     * block made of consecutive 15-minute slots that no booking overlaps.
     */
    private fun calcAvailTimes(reservations: List<Booking>?,
                               minIs: List<MinuteInterval>?,
                               forDateTime: DateTime?): List<Interval> {
        // code runs this on each element in the list of rooms
        // removes the slots taken by reservations
        // and then converts the remaining slots to intervals of the filtered duration

        // Create copy of minute interval for range and removal of stuff
        val minute_list: MutableList<MinuteInterval> = ArrayList(minIs!!)

        // Slots removed because they overlap a reservation
        val availabilities: MutableList<MinuteInterval> = ArrayList()

        // filtered availabilities that the element will use
        val filteredAvailabilities: MutableList<Interval> = ArrayList()

        // When searching from the selected time, skip the slots before it
        var localOffset = 0
        // === compares references, so this holds when forDateTime is the very object in
        // selectedBookingDateTime, as after initializeTimes or setFilterValuesToSelectedValues.
        if (selectedBookingDateTime === forDateTime) {
            for (t in minute_list.indices) {
                // The slot starting at s sits at index s / 15 - 1, since the list begins at (15,
                // 30). At 10:20 (minute 620) slot (615, 630) at index 40 contains it, so
                // localOffset becomes 41, the slot starting 10:30; at exactly 10:30 it is 41 as
                // well.
                if (forDateTime!!.minuteOfDay == minute_list[t].startTimeInMinutes) {
                    localOffset = t
                } else if (forDateTime.minuteOfDay > minute_list[t].startTimeInMinutes && forDateTime.minuteOfDay <= minute_list[t].endTimeInMinutes) {
                    // Keeps the offset from pointing past the last index.
                    if (minute_list.size - 1 >= t + 1) {
                        localOffset = t + 1
                    }
                }
            }
        }
        // Slots from the offset on, without the last one
        val open_slots = minute_list.subList(localOffset, minute_list.size - 1)

        // start-of-day DateTime object
        val sodDateTime = DateTime().withHourOfDay(0).withMinuteOfHour(0)

        // Remove the slots that overlap a reservation
        if (reservations != null) {
            for (r in reservations) {
                // Only reservations starting at or after the start of the day, or spanning it
                if (r.startTimeObject.isAfter(sodDateTime) || r.startTimeObject.isEqual(
                        sodDateTime) || r.startTimeObject.isBefore(sodDateTime) && r.endTimeObject.isAfter(
                        sodDateTime)) {
                    // Remove item based on interval of reservation
                    var i = 0
                    while (i < open_slots.size) {
                        // Each slot becomes an interval on the selected date: (630, 645) gives
                        // 10:30 to 10:45. Joda's overlaps does not count intervals that merely
                        // touch, so a booking ending at 10:30 leaves the 10:30 slot free.
                        val startDT = DateTime(selectedBookingDateTime).withMillisOfDay(
                            open_slots[i].startTimeInMinutes * 60 * 1000)
                        val endDT = DateTime(selectedBookingDateTime).withMillisOfDay(
                            open_slots[i].endTimeInMinutes * 60 * 1000)
                        val dtInterval = Interval(startDT, endDT)
                        val booked = r.intervalObject.overlaps(dtInterval)
                        if (booked) {
                            // i-- cancels the i++ below, so the element that moved into position i
                            // is checked next.
                            availabilities.add(open_slots.removeAt(i))
                            i--
                        }
                        i++
                    }
                }
            }
        }

        // Use next integer step to ensure booking blocks are not too small
        // Only create new min intervals if the slot block > 15 (the min time)
        var slotBlockMinIndex = 1
        if (filteredDurationInMinutes > slotTimeMinimum) {
            // Number of consecutive slots per block: 60 gives 4, 90 gives 6, and 15 or less keeps
            // 1.
            slotBlockMinIndex = filteredDurationInMinutes / slotTimeMinimum
        }

        // Keeps only the blocks of consecutive slots that are no longer than the duration requested
        var timeslot = 0
        while (timeslot < open_slots.size) {
            // Stops when fewer than slotBlockMinIndex slots remain.
            if (timeslot + slotBlockMinIndex - 1 >= open_slots.size) {
                break
            }
            // Consecutive slots span exactly the duration and pass, while a removed slot in
            // between widens the span and fails. For 60 minutes, slots starting 630, 645, 660, 675
            // span 690 - 630 = 60 and give 10:30 to 11:30, since 690 splits into 11 and 30. If 645
            // was booked, the window is 630, 660, 675, 690, spanning 75, and is skipped.
            if (open_slots[timeslot + slotBlockMinIndex - 1].endTimeInMinutes - open_slots[timeslot].startTimeInMinutes <= filteredDurationInMinutes) {
                // duration threshold is met, therefore it can be processed by the card -- ADD IT
                filteredAvailabilities.add(Interval(
                    DateTime(selectedYear,
                        selectedMonth,
                        selectedDay,
                        open_slots[timeslot].startTimeInMinutes / 60,
                        open_slots[timeslot].startTimeInMinutes % 60),
                    DateTime(selectedYear,
                        selectedMonth,
                        selectedDay,
                        open_slots[timeslot + slotBlockMinIndex - 1].endTimeInMinutes / 60,
                        open_slots[timeslot + slotBlockMinIndex - 1].endTimeInMinutes % 60)
                ))
            }
            // Blocks never overlap: the scan jumps a whole block, so after a skipped window the
            // next one starts slotBlockMinIndex slots later.
            timeslot += slotBlockMinIndex
        }
        return filteredAvailabilities
    }

    override fun onDestroy() {
        super.onDestroy()

        // The view may already be gone at this point
        val lengthSpinner = view?.findViewById<Spinner>(R.id.lengthSpinner)
        if (lengthSpinner != null) {
            lengthSpinner.onItemSelectedListener = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Answers arriving after the view is gone would have no list or banner to fill.
        subscription?.unsubscribe()
        capacitySubscription?.unsubscribe()
    }

    /**
     * Reloads from page 0 with the current filter; the capacity banner is not fetched again here.
     */
    override fun notifyFragmentOfContextChange(newContextPipelineObject: ContextPipelineObject?) {
        // Called when the context is changed from within the NavigationHeader section in the NavigationDrawer
        getApiRooms(true)
    }

    /**
     * Fills the slotTimesInMinsList field as well as returning it. Each pass pairs the previous
     * step with the current one, and the previous != 0 test also skips the pair starting at 0:
     * with 0, 1439 and 15 the list runs (15, 30) up to (1410, 1425), 94 entries, and x = 1440 ends
     * the loop.
     */
    private fun intializeDayTimeSlotInMinutes(campusBusinessStartTimeInMinutes: Int,
                                               campusBusinessEndTimeInMinutes: Int,
                                               minimumQuickBookDurationInMins: Int): MutableList<MinuteInterval> {
        slotTimesInMinsList = ArrayList()
        var previous = 0
        var x = campusBusinessStartTimeInMinutes
        while (x <= campusBusinessEndTimeInMinutes) {
            if (previous != 0) {
                slotTimesInMinsList!!.add(MinuteInterval(previous, x))
            }
            previous = x
            x += minimumQuickBookDurationInMins
        }
        return slotTimesInMinsList!!
    }

    /**
     * Uses today's date just to print the hour and minute; "hh:mm a" pads the hour, so 9 and 5
     * give "09:05 AM".
     */
    private fun formatTime(hour: Int, minute: Int): String {
        val dateTime = DateTime()
            .withHourOfDay(hour)
            .withMinuteOfHour(minute)

        val formatter = DateTimeFormat.forPattern("hh:mm a")
        return formatter.print(dateTime)
    }


    /**
     * Called from onDateSet when today is picked with a time already past: resets hour and minute,
     * keeps the chosen date, and reloads if the filter check passes.
     */
    private fun setTimeToNow() {
        selectedHour = DateTime.now().hourOfDay
        selectedMinute = DateTime.now().minuteOfHour
        requireView().findViewById<TextView>(R.id.timeText).text =
            formatTime(selectedHour, selectedMinute)

        // return the date and time here
        selectedBookingDateTime = setLocalDateTime(selectedYear,
            selectedMonth,
            selectedDay,
            selectedHour,
            selectedMinute)

        // Check the filter parameters for differences
        if (isFilterDifferentAndValid) {
            updateRoomCards()
        } else {
            Timber.i("Search Changed", " but the filter was the same.")
        }
    }


    /**
     * The check adds the duration to the picked start, so a start is refused when its whole block
     * has already ended: at 10:20 with 30 minutes, picking 10:00 ends at 10:30 and is accepted.
     * The parameter selectedMinute shadows the field, hence this. when storing it.
     */
    override fun onTimeSet(view: TimePickerDialog, selectedHourOfDay: Int, selectedMinute: Int, selectedSecond: Int) {
        val calendarSelectedTime = DateTime()
            .withYear(selectedYear)
            .withMonthOfYear(selectedMonth)
            .withDayOfMonth(selectedDay)
            .withHourOfDay(selectedHourOfDay)
            .withMinuteOfHour(selectedMinute)
            .plusMinutes(selectedDurationInMinutes)

        if (calendarSelectedTime.isBeforeNow) {
            Toast.makeText(activity, "You cannot book in the past!", Toast.LENGTH_SHORT).show()
        } else {
            this.selectedHour = selectedHourOfDay
            this.selectedMinute = selectedMinute
            requireView().findViewById<TextView>(R.id.timeText).text =
                formatTime(selectedHourOfDay, selectedMinute)
            selectedBookingDateTime = setLocalDateTime(selectedYear,
                selectedMonth,
                selectedDay,
                selectedHourOfDay,
                selectedMinute)

            // Check the filter parameters for differences
            if (isFilterDifferentAndValid) {
                updateRoomCards()
            } else {
                Timber.i("Search Changed", " but the filter was the same.")
            }
        }
    }

    /**
     * The parameter selectedYear and the local selectedMonth shadow the fields, so this. writes
     * the fields, and the bare names below read the parameter and the local.
     */
    override fun onDateSet(view: DatePickerDialog, selectedYear: Int, monthOfYear: Int, dayOfMonth: Int) {
        val selectedMonth = monthOfYear + 1


        // now - do some math to check what the users has selected vs. the system calendar time now
        val calendarSelectedTime = DateTime()
            .withYear(selectedYear)
            .withMonthOfYear(selectedMonth)
            .withDayOfMonth(dayOfMonth)
            .withHourOfDay(this.selectedHour)
            .withMinuteOfHour(this.selectedMinute)

        // it's the current date today, but our minute is before now (need to reset time to now)
        val previousBeforeCase = calendarSelectedTime.toLocalDate() == LocalDate() && calendarSelectedTime.isBeforeNow
        // Otherwise the selected date and time has to be in the future
        if (previousBeforeCase || calendarSelectedTime.isAfterNow) {
            if (calendarSelectedTime.toLocalDate() == LocalDate() && calendarSelectedTime.isBeforeNow) {
                // Set the time to NOW and SHOW A WARNING, on the newly chosen day
                this.selectedMonth = selectedMonth
                this.selectedDay = dayOfMonth
                this.selectedYear = selectedYear

                // The date fields are set first because setTimeToNow builds the DateTime from
                // them; if it reloads, the filter check at the end sees the copied values and
                // returns false unless something else changed.
                setTimeToNow()
                Toast.makeText(activity, "You cannot book in the past!", Toast.LENGTH_SHORT).show()
            }
        } else {
            if (calendarSelectedTime.isBeforeNow) {
                Toast.makeText(activity, "You cannot book in the past!", Toast.LENGTH_SHORT).show()
            }
            return
        }

        this.selectedMonth = selectedMonth
        this.selectedDay = dayOfMonth
        this.selectedYear = selectedYear

        val c = DateTime.now()
        val curYear = c.year
        val curMonth = c.monthOfYear
        val curDay = c.dayOfMonth
        // Same year and month gives "Today", or "Tomorrow" for the next day number, and any other
        // day that year gives "MMM dd"; other years give "MM/dd/YY". tomDay is compared within the
        // same month, so the first day of next month gets a date label.
        val tomDay = curDay + 1
        when (selectedYear) {
            curYear -> when (selectedMonth) {
                curMonth -> when (dayOfMonth) {
                    curDay -> requireView().findViewById<TextView>(R.id.calendarText)?.text = "Today"
                    tomDay -> requireView().findViewById<TextView>(R.id.calendarText)?.text = "Tomorrow"
                    else -> {
                        val dayText = DateTime.now().withMonthOfYear(selectedMonth).withDayOfMonth(dayOfMonth)
                        val calendarText = requireView().findViewById<TextView>(R.id.calendarText)
                        calendarText.setWithDateObject(dayText, "MMM dd")
                    }
                }
                else -> {
                    val dayText = DateTime.now().withMonthOfYear(selectedMonth).withDayOfMonth(dayOfMonth)
                    val calendarText = requireView().findViewById<TextView>(R.id.calendarText)
                    calendarText.setWithDateObject(dayText, "MMM dd")
                }
            }
            else -> {
                val dayText = DateTime.now().withYear(selectedYear).withMonthOfYear(selectedMonth).withDayOfMonth(dayOfMonth)
                val calendarText = requireView().findViewById<TextView>(R.id.calendarText)
                calendarText.setWithDateObject(dayText, "MM/dd/YY")
            }
        }

        // return the date and time here
        selectedBookingDateTime = setLocalDateTime(selectedYear,
            selectedMonth,
            selectedDay,
            selectedHour,
            selectedMinute)

        // Check the filter parameters for differences and VALID
        if (isFilterDifferentAndValid) {
            updateRoomCards()
        }
    }

    /**
     * Joda's constructor uses the default time zone with seconds set to zero and throws for values
     * that form no valid date or time.
     */
    private fun setLocalDateTime(selectedYear: Int, selectedMonth: Int, selectedDay: Int, selectedHour: Int, selectedMinute: Int): DateTime {
        return DateTime(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute)
    }

    /**
     * The copy must come first: getApiRooms sends filteredBookingDateTime, and calcAvailTimes
     * groups slots by filteredDurationInMinutes.
     */
    private fun updateRoomCards() {
        setFilterValuesToSelectedValues()

        getApiRooms(true)
    }

    // Copy the selected values into the filter values used for the search
    private fun setFilterValuesToSelectedValues() {
        filteredYear = selectedYear
        filteredMonth = selectedMonth
        filteredDay = selectedDay
        filteredHour = selectedHour
        filteredMinute = selectedMinute
        filteredBookingDateTime = selectedBookingDateTime
        filteredDurationInMinutes = selectedDurationInMinutes
    }

    /**
     * A negative position, such as RecyclerView.NO_POSITION, sends an empty bundle but still
     * navigates.
     */
    private fun launchBookingDetailFragment(adapterPosition: Int) {
        val bookingDetailBundle = Bundle()

        // Pass the rooms with it as extras rather than send an API request for that information
        if (adapterPosition >= 0) {
            bookingDetailBundle.putString(KEY_ROOM, gson.toJson(rooms!![adapterPosition]))
            bookingDetailBundle.putLong(SELECTED_DATE_TIME, selectedBookingDateTime!!.millis)
            bookingDetailBundle.putInt(BOOKING_DURATION, selectedDurationInMinutes)
        }
        getNavController()?.navigate(R.id.action_bookingsFragment2_to_bookingDetailFragment, bookingDetailBundle)
    }


    /**
     * scrollViewPosition is used as an index into the room's availabilityIntervals; the chosen
     * Interval travels as JSON along with the room, the selected start time and the duration.
     */
    private fun launchBookingConfirmationFragment(view: View, adapterPosition: Int, scrollViewPosition: Int) {
        // Open the booking confirmation fragment for the chosen time slot

        val chosenTimeSlotJson = gson.toJson(rooms!![adapterPosition].availabilityIntervals[scrollViewPosition])

        val bookingConfirmationBundle = Bundle()
        bookingConfirmationBundle.putString(KEY_ROOM, gson.toJson(rooms!![adapterPosition]))
        bookingConfirmationBundle.putLong(SELECTED_DATE_TIME, selectedBookingDateTime!!.millis)
        bookingConfirmationBundle.putInt(BOOKING_DURATION, selectedDurationInMinutes)
        bookingConfirmationBundle.putString(CHOSEN_TIME_SLOT, chosenTimeSlotJson)

        getNavController()?.navigate(R.id.action_bookingsFragment_to_bookingConfirmationFragment, bookingConfirmationBundle)
    }


    //  ROOM CARD LISTENER METHODS
    override fun onRoomClicked(adapterPosition: Int, view: View) {
        // BookingOverviewViewHolder listener - opens up booking detail fragment
        launchBookingDetailFragment(adapterPosition)
    }


    override fun onClick(v: View) {
        when (v.id) {
        }
    }

    override fun onBookingPillClicked(view: View, adapterPosition: Int, scrollViewPosition: Int) {
        launchBookingConfirmationFragment(view, adapterPosition, scrollViewPosition)
    }

    /**
     * pos indexes timePairs because the spinner labels come from it in the same order: pos 3 gives
     * 60 minutes.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        // Dropdown for reservation length time selected
        selectedDurationInMinutes = timePairs!![pos].timeInMinutes

        // Check the filter parameters for differences and VALID
        if (isFilterDifferentAndValid) {
            updateRoomCards()
        } else {
            Timber.i("Search Changed", " but the filter was the same.")
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // Do nothing
    }

    /**
     * Keys for the argument bundles built in this class.
     */
    companion object {

        // Value for Keys to put in arguments
        val KEY_ROOM = "KEY_ROOM"
        val SELECTED_DATE_TIME = "SELECTED_DATE_TIME"
        val BOOKING_DURATION = "BOOKING_DURATION"
        val CHOSEN_TIME_SLOT = "CHOSEN_TIME_SLOT"
        val IS_BOOKINGS = "IS_BOOKINGS"

        /**
         * The flag stored here is read back in onCreate.
         */
        fun newInstance(isBookings: Boolean): Bookings {
            val bundle = Bundle()
            bundle.putBoolean(IS_BOOKINGS, isBookings)
            val fragment = Bookings()
            fragment.arguments = bundle
            return fragment
        }

    }
}
