/*
 * Shows a paged list of events: either the community's events from now onward or the current
 * user's events from three months back, picked by a flag passed to newInstance. onActivityCreated
 * wires pull-to-refresh and a scroll listener that fires at the list's bottom, then loads the
 * first page. Every load goes through getApiEvents or getMyEvents, which share currentPage and
 * isLastPage and append each page to rcAdapter. A context change rebuilds the adapter and reloads
 * page zero. A row's button either opens an external registration page or joins or unjoins the
 * event through MainActivity, then refreshes that row.
 */
package com.cytetor.coworks.ui.fragments.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.ContextPipelineObject
import com.cytetor.coworks.data.models.api.coworks.Booking
import com.cytetor.coworks.data.models.api.coworks.ListEventsResponse
import com.cytetor.coworks.ui.CustomRecyclerView
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.listeners.OnContextSwitchedChildFragmentListener
import com.cytetor.coworks.util.listeners.OnRecylerViewButtonClickListener
import com.cytetor.coworks.util.toast

import org.joda.time.DateTime

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

/**
 * Acts as the adapter's button-click listener and as the listener for context changes, so both row
 * clicks and context switches land back in this class.
 */
class EventsFragment : BaseFragment(), OnRecylerViewButtonClickListener, OnContextSwitchedChildFragmentListener {

    /**
     * Holds only the most recent request, because each new load overwrites it; onDestroyView
     * unsubscribes just that one.
     */
    private var subscription: Subscription? = null
    /**
     * In community mode it collects the page being loaded; completedEventsCall empties it after
     * each request, so between onNext and completion it holds a single page.
     */
    private var events: MutableList<Booking>? = null
    var rcAdapter: EventsRVAdapter? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Decides the endpoint, whether the options menu is requested, and which loader the refresh
     * and scroll callbacks call; it stays false when no arguments were given.
     */
    private var isPersonal: Boolean = false
    private var onScrollListener: RecyclerView.OnScrollListener? = null


    //Helpers
    private var currentPage: Int = 0
    /**
     * Stops further scroll-triggered loads once the page just loaded is the server's last; for
     * example, with totalPages 3 it becomes true after page 2 arrives.
     */
    private var isLastPage: Boolean = false
    private val fromDateMonthOffset: Int = 3 //A time interval for event queries

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            isPersonal = requireArguments().getBoolean(isPersonalString)
        }
        // Starts empty so the clear and addAll calls in the loaders have a list to act on.
        events = mutableListOf()
        // Registers this fragment so that notifyFragmentOfContextChange below is the callback that
        // reloads the list.
        setChildContextListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_events, container, false)


        // Only show option menu with this fragment if in community mode.

        if (!isPersonal) {
            // The menu is requested here and then emptied in onCreateOptionsMenu.
            setHasOptionsMenu(true)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeRecyclerView()
    }

    /**
     * Builds a fresh layout manager and adapter on every call, so a second call (from a context
     * change) drops every row shown so far. It also sets the calendar icon on the placeholder and
     * registers the placeholder layout as the list's empty view.
     */
    private fun initializeRecyclerView() {
        linearLayoutManager = LinearLayoutManager(context)
        requireView().findViewById<CustomRecyclerView>(R.id.event_recycler_view).layoutManager =
            linearLayoutManager

        // Passing this as the click listener routes each row's button press to
        // onRecyclerViewButtonClicked.
        rcAdapter = EventsRVAdapter(
            requireContext(),
            this,
            eventLoggingUtil,
            coworksPreferences.colorPrimaryInt,
            gson,
            currentUser
        )
        requireView().findViewById<CustomRecyclerView>(R.id.event_recycler_view).adapter = rcAdapter
        requireView().findViewById<ImageView>(R.id.empty_list_placeholder_icon)
            .setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_placeholder_calendar_alt_solid
                )
            )
        requireView().findViewById<CustomRecyclerView>(R.id.event_recycler_view).setEmptyView(
            requireView().findViewById<ConstraintLayout>(R.id.emptydataset_layout)
        )
    }

    /**
     * The adapter is rebuilt before the reload so the new context's page zero fills a fresh list
     * rather than the old rows.
     */
    override fun notifyFragmentOfContextChange(newContextPipelineObject: ContextPipelineObject) {
        initializeRecyclerView()
        currentPage = 0
        isLastPage = false

        if (isPersonal) {
            getMyEvents(initial = true)
        } else {
            getApiEvents(initial = true)
        }

    }

    /**
     * Runs after onViewCreated, so requireView and the adapter built there are available.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Pull down to refresh functionality for SwipeRefreshLayout
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    if (isPersonal) {
                        getMyEvents(initial = true)
                    } else {
                        getApiEvents(initial = true)
                    }
                }
            })

        onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) is false only when the list cannot move further down, so
                // a next page is asked for when the user stops at the bottom.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Both loaders set isRefreshing true when they start, so this check
                        // prevents a second page request while one is still in flight.
                        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                            if (!isLastPage) {
                                if (isPersonal) {
                                    getMyEvents(initial = false)
                                } else {
                                    getApiEvents(initial = false)
                                }
                            }
                        }
                    }
                }
            }
        }

        requireView().findViewById<CustomRecyclerView>(R.id.event_recycler_view)
            ?.addOnScrollListener(onScrollListener!!)
        // Shows the spinner before the first load so the empty list is not mistaken for a finished
        // result.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            ?.isRefreshing = true

        if (isPersonal) {
            getMyEvents(initial = true)
        } else {
            getApiEvents(initial = true)
        }
    }

    /**
     * Called once per request after all onNext calls; it clears the page buffer and hides the
     * spinner.
     */
    private fun completedEventsCall() {
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
            events?.clear()


            // Called with the adapter after every completed request, in both modes.
            rcAdapter?.let { updateRVAllCards(it) }
            // The spinner is always hidden on completion.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                false
        }
    }

    /**
     * By the time this runs, a failed follow-up load has already stepped currentPage back.
     */
    private fun errorEventsCall(e: Throwable) {
        Timber.e(e)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    /**
     * With initial true it scrolls to the top, resets paging and empties the adapter and buffer
     * before asking for page 0. Otherwise it asks for the next page and appends it. Each request
     * asks for 20 events starting at the current time.
     */
    private fun getApiEvents(initial: Boolean) {


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        var totalPage: Int

        if (!initial) {
            currentPage++
        } else {
            linearLayoutManager?.scrollToPosition(0)
            currentPage = 0
            isLastPage = false
            rcAdapter?.clear()
            events?.clear()

        }

        val currentDate = DateTime()


        val communityId = currentCommunity.id
        // Joda's DateTime.toString gives the current time as an ISO 8601 string, which is sent as
        // the query's start.
        val time = currentDate.toString()
        val currentPageString = Integer.toString(currentPage)
        // Page size and page index are both sent as strings.
        val pageSizeString = Integer.toString(20)


        subscription = realApiService.getEventsAtCommunity(
            communityId,
            time,
            pageSizeString,
            currentPageString
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<ListEventsResponse>() {
                override fun onCompleted() {
                    Timber.i("getApiEvents onCompleted called")
                    completedEventsCall()
                }

                override fun onError(e: Throwable?) {
                    Timber.e("getApiEvents: onError called")
                    // The failed page is asked for again on the next scroll.
                    if (!initial) currentPage--
                    errorEventsCall(e!!)
                }

                override fun onNext(eventsResponse: ListEventsResponse?) {
                    Timber.i("getApiEvents: onNext: called")

                    if (eventsResponse != null) {
                        Timber.i("Events Results: ", eventsResponse.events.toString())
                        // An empty page adds nothing and leaves isLastPage as it was.
                        if (eventsResponse.events.size > 0) {
                            totalPage = eventsResponse.meta.pagination.totalPages
                            // For example, totalPages 4 and currentPage 3 mark this as the last
                            // page.
                            if (totalPage - 1 == currentPage) {
                                isLastPage = true
                            }
                            events?.addAll(eventsResponse.events)
                            // Hands the adapter a copy of the buffer, so the later clear in
                            // completedEventsCall does not empty the adapter's items.
                            events?.let { rcAdapter?.addAll(it.toList()) }
                        }

                    } else {
                        Timber.e("Results: The list was null!")
                    }

                }
            })


    }

    /**
     * Same paging rules as getApiEvents, but it asks for the user's events starting three months
     * before now. It appends each page straight to the adapter without using the events buffer.
     */
    private fun getMyEvents(initial: Boolean) {

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true

        if (!initial) {
            currentPage++
        } else {
            linearLayoutManager?.scrollToPosition(0)
            currentPage = 0
            isLastPage = false




            rcAdapter?.clear()
        }

        val currentDate = DateTime()
        // For example, a load run now asks for events from three months earlier onward.
        val fromDate = currentDate.minusMonths(fromDateMonthOffset)


        subscription = realApiService.getMyEvents(
            currentCommunity.id,
            fromDate.toString(),
            currentUser!!.id,
            Integer.toString(20),
            Integer.toString(currentPage)
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<ListEventsResponse>() {
                override fun onCompleted() {
                    Timber.i("getMyEvents: onCompleted called")
                    completedEventsCall()
                }

                override fun onError(e: Throwable?) {
                    Timber.e("getMyEvents: onError called")
                    if (!initial) currentPage--
                    errorEventsCall(e!!)
                }

                override fun onNext(getMyEventsResponse: ListEventsResponse?) {
                    Timber.i("getMyEvents: onNext: called")


                    if (getMyEventsResponse != null) {

                        Timber.i("MyEvents", getMyEventsResponse.events.toString())

                        // Add the current user as an attendee of every event they created.
                        for (i in getMyEventsResponse.events.indices) {
                            // Compares the creator's id with the current user's id. An event the
                            // user created gets the user added to its attendees before the row is
                            // built.
                            if (getMyEventsResponse.events[i].creator.id == currentUser?.id) {
                                Timber.i(
                                    "onNext: I am the creator of event",
                                    getMyEventsResponse.events[i].name
                                )

                                getMyEventsResponse.events[i].attendees.add(currentUser)
                            }

                        }
                        // Unlike getApiEvents, this check also runs when the page is empty.
                        if (getMyEventsResponse.meta.pagination.totalPages - 1 == currentPage) {
                            isLastPage = true
                        }

                        rcAdapter?.addAll(getMyEventsResponse.events)

                        // Called after each page arrives; completedEventsCall calls it again when
                        // the request finishes.
                        updateRVAllCards(rcAdapter)
                    } else {
                        Timber.i("Results: The list was null!")
                    }

                }
            })


    }

    /**
     * Cancelling here means no callback later reaches requireView on a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // An answer arriving after the view is gone would have no list to fill.
        subscription?.unsubscribe()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // In community mode, every item already in the menu is removed, so this screen shows an
        // empty options menu.
        if (!isPersonal) {
            Timber.i("onCreateOptionsMenu called")
            menu.clear()
        }

    }

    /**
     * hold must be an EventsRVAdapter.EventsRVHolder. pos is used both to look up the event and to
     * refresh that row once a join or unjoin answers.
     */
    override fun <T> onRecyclerViewButtonClicked(hold: T, pos: Int) {
        val clickedEvent = rcAdapter?.getEvent(pos)
        val holder = hold as EventsRVAdapter.EventsRVHolder
        clickedEvent?.let { event ->

            if (allowJoinClick(
                    event,
                    currentUser!!
                )
            ) {
                //Check to see if the external URL link is a valid registration URL
                if (isLinkValid(event.externalRegistrationUrl)) {
                    // Opens the web view with the registration URL and a title of the event name
                    // followed by "Registration".
                    navController?.let {
                        val bundle = Bundle()
                        bundle.putString("URL", event.externalRegistrationUrl)
                        bundle.putString("resourceName", "${event.name} Registration")
                        it.navigate(R.id.action_eventsFragment_to_webviewFragment, bundle)
                    }

                } else {
                    // Whether the current user is already attending decides between unjoining and
                    // joining.
                    if (event.amIAttending(currentUser!!.id)) {
                        //Unjoin this event
                        (activity as MainActivity).unjoinEvent(event) { booking ->
                            context?.toast("Unjoined ${event.name}.")
                            // On unjoin the row is refreshed even when no booking comes back. On
                            // join the row is refreshed only when a booking is returned.
                            booking?.let {
                                // Copies the server's attendee list onto the local event so the
                                // refreshed row shows the new state.
                                event.attendees = it.attendees

                                animateCheckMark(
                                    it,
                                    holder.eventJoinLottie,
                                    holder.eventJoinLabelTV,
                                    currentUser!!
                                )
                            }
                            rcAdapter?.notifyItemChanged(pos)
                        }

                    } else {
                        //Join this event
                        (activity as MainActivity).joinEvent(event) { booking ->
                            context?.toast("Joined ${event.name}.")
                            booking?.let {
                                event.attendees = it.attendees
                                animateCheckMark(
                                    it,
                                    holder.eventJoinLottie,
                                    holder.eventJoinLabelTV,
                                    currentUser!!
                                )
                                rcAdapter?.notifyItemChanged(pos)
                            }
                        }
                    }
                }
            } else {
                // Clicks that allowJoinClick rejects are only logged.
                Timber.i("Not allowing click!!!")
            }


        }
    }


    companion object {

        private const val isPersonalString = "isPersonalString"

        /**
         * Storing the flag in arguments lets the framework give it back to onCreate when it
         * recreates the fragment.
         */
        fun newInstance(isPersonal: Boolean) =
            EventsFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(isPersonalString, isPersonal)
                }
            }
    }
}
