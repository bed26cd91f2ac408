/*
 * Shows the signed-in user's bookings for the current campus from the last month and lets the user
 * cancel one. After the view is built, the activity-created step runs injection and the first
 * fetch; pulling down to refresh fetches again. Each response is split into upcoming and past
 * bookings, sorted, and written into the same list the adapter was given, with upcoming ones
 * first. A cancel tap from the adapter maps a position in that list to a booking, sends the cancel
 * request and removes the booking locally on success. Both requests store their handle in one
 * field, which is released when the view is destroyed.
 */
package com.cytetor.coworks.ui.fragments.account.my_bookings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cytetor.coworks.R
import com.cytetor.coworks.data.core.BaseApplication
import com.cytetor.coworks.data.models.api.coworks.Booking
import com.cytetor.coworks.data.models.api.coworks.DeleteBookingResponse
import com.cytetor.coworks.data.models.api.coworks.GetMyBookingsResponse
import com.cytetor.coworks.ui.CustomRecyclerView
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.listeners.BookingCancelButtonListener
import com.cytetor.coworks.util.toastLong

import java.util.ArrayList
import java.util.Collections

import org.joda.time.DateTime

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

class MyBookingsFragment : BaseFragment(), AdapterView.OnItemSelectedListener, BookingCancelButtonListener {

    /**
     * Built once in initializeRecyclerView around the myBookings instance, and redrawn after every
     * change to that list.
     */
    private var rcAdapter: MyBookingRVAdapter? = null
    /**
     * Holds upcoming bookings followed by past ones; positions from the adapter index into this
     * order.
     */
    private var myBookings: MutableList<Booking>? = null
    private var linearLayoutManager: LinearLayoutManager? = null
    /**
     * Holds only the latest request, since each fetch or cancel overwrites it; onDestroyView
     * releases that one.
     */
    private var subscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_bookings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Set up recycler view.
        initializeRecyclerView(view)

        // The refresh gesture repeats the same one-month fetch; its completion handler stops the
        // spinner.
        val swipeRefreshView = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshView.setOnRefreshListener { this.getMyBookings() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = requireContext()
        // Injection runs before getMyBookings because that call reads the API service, campus and
        // user right away.
        BaseApplication.get(context).component.inject(this)
        getMyBookings()
    }

    /**
     * Must run before any fetch result arrives, since the handlers call myBookings!! and the
     * adapter.
     */
    fun initializeRecyclerView(view: View){
        myBookings = ArrayList<Booking>()
        linearLayoutManager = LinearLayoutManager(context)
        val recyclerView = requireView().findViewById<CustomRecyclerView>(R.id.myBookingsRecyclerview)
        recyclerView.layoutManager = linearLayoutManager
        // The list instance passed here is the one later cleared and refilled, never reassigned,
        // so the adapter keeps working on it.
        rcAdapter = MyBookingRVAdapter(requireContext(), myBookings!!, this, eventLoggingUtil, coworksPreferences.colorPrimaryInt)
        requireView().findViewById<CustomRecyclerView>(R.id.myBookingsRecyclerview).adapter = rcAdapter
        requireView().findViewById<CustomRecyclerView>(R.id.myBookingsRecyclerview).setEmptyView(requireView().findViewById<ConstraintLayout>(R.id.emptydataset_layout))
    }

    private fun getMyBookings() {
        // The window starts one month before now; Joda's toString sends it as an ISO 8601
        // timestamp with offset.
        val fromDateTime = DateTime().minusMonths(1)
        // Network work runs on the IO scheduler and callbacks come back on the main thread, so
        // they may touch views.
        subscription = realApiService.getMyBookings(currentCampus.id!!, fromDateTime.toString(), currentUser.id!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GetMyBookingsResponse>() {
                    override fun onCompleted() {
                        Timber.i("getMyBookings onCompleted called")
                        // The spinner state tells the two cases apart: a pull-to-refresh only
                        // redraws cards, while the first load hands off from the progress bar to
                        // the list.
                        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
                            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
                                updateRVAllCards(rcAdapter)
                            } else {
                                switchUIState(requireView().findViewById<CustomRecyclerView>(R.id.myBookingsRecyclerview), requireView().findViewById<ProgressBar>(R.id.progressBar))
                            }
                            // Cleared last, after isRefreshing was read to choose the branch
                            // above.
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                        }
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        context?.toastLong("There was a problem getting your bookings!")
                        // Loading is over either way: the list (or its empty view) replaces the
                        // progress bar and the refresh spinner stops.
                        switchUIState(requireView().findViewById<CustomRecyclerView>(R.id.myBookingsRecyclerview), requireView().findViewById<ProgressBar>(R.id.progressBar))
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    }

                    override fun onNext(getMyBookingsResponse: GetMyBookingsResponse?) {
                        Timber.i("getMyBookings: onNext: called")
                        if (getMyBookingsResponse != null) {
                            Timber.i("Results", getMyBookingsResponse.bookings.toString())
                            // Copied into a mutable list before the string times are turned into
                            // Joda DateTime objects.
                            val getMyBookingsResponseBookings = ArrayList<Booking>()
                            getMyBookingsResponseBookings.addAll(getMyBookingsResponse.bookings)
                            val bookings = Booking.changeDateTimeStringsToJodaTimeDateTimes(getMyBookingsResponseBookings, analyticsUtil)
                            val archivedBookings = ArrayList<Booking>()
                            val upcomingBookings = ArrayList<Booking>()
                            for (i in bookings.indices) {
                                // Archived bookings are left out of the list.
                                if (bookings[i].archived == null || !bookings[i].archived) {
                                    // Split on end time, not start time: a booking that started an
                                    // hour ago and ends in an hour counts as upcoming, and one
                                    // that ended a minute ago is past.
                                    if (bookings[i].endTimeObject.isBeforeNow) {
                                        archivedBookings.add(bookings[i])
                                    } else {
                                        upcomingBookings.add(bookings[i])
                                    }
                                }
                            }

                            // Sort upcoming booking in order of start times.
                            Collections.sort(upcomingBookings) {
                                // Ascending by start: starts at 09:00 and 10:00 give 09:00 first.
                                // A booking with no start time compares equal to any other, and
                                // the stable sort leaves it where it was.
                                booking1, booking2 -> if (booking1.startTimeObject != null && booking2.startTimeObject != null) {
                                    if (booking1.startTimeObject!!.isBefore(booking2.startTimeObject))
                                        -1
                                    else if (booking1.startTimeObject!!.isAfter(booking2.startTimeObject))
                                        1
                                    else
                                        0
                                } else 0
                            }

                            //Sort archived booking in reverse order of start times.
                            Collections.sort(archivedBookings) {
                                // The signs are flipped from the upcoming sort, so the most recent
                                // past booking comes first: past starts at 08:00 and 07:00 give
                                // 08:00 first.
                                booking1, booking2 -> if (booking1.startTimeObject != null && booking2.startTimeObject != null) {
                                    if (booking1.startTimeObject!!.isBefore(booking2.startTimeObject))
                                        1
                                    else if (booking1.startTimeObject!!.isAfter(booking2.startTimeObject))
                                        -1
                                    else
                                        0
                                } else 0
                            }

                            // Place upcoming bookings above list.
                            myBookings!!.clear()
                            // Clearing and refilling in place keeps the adapter's list reference
                            // valid; upcoming entries come first, past ones after.
                            myBookings!!.addAll(upcomingBookings)
                            myBookings!!.addAll(archivedBookings)
                            updateRVAllCards(rcAdapter)
                        } else {
                            // A null response leaves the current list as it was.
                            Timber.i("Results", "The list was null!")
                        }
                    }
                })
    }

    private fun cancelBooking(booking: Booking) {
        // The cancel request replaces the fetch in the subscription field.
        subscription = realApiService.cancelBooking((booking.id)!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<DeleteBookingResponse>() {
                    override fun onCompleted() {
                        Timber.i("cancelBooking onCompleted called")
                    }

                    override fun onError(e: Throwable) {
                        // On failure the booking stays in the list and nothing is redrawn.
                        context?.toastLong("There was a problem cancelling the booking!")
                        Timber.e(e)
                    }

                    override fun onNext(deleteBookingResponse: DeleteBookingResponse?) {
                        Timber.i("cancelBooking: onNext: called")
                        if (deleteBookingResponse != null) {
                            (activity as MainActivity).launchSnackBar("Successfully cancelled booking.", null, null)
                            // Removed by equality rather than by position, so it still finds the
                            // booking if the list was reordered by a refresh after the tap.
                            myBookings!!.remove(booking)
                            updateRVAllCards(rcAdapter)
                        } else {
                            Timber.i("Results", "Cancel booking failed")
                        }
                    }
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An answer arriving after the view is gone would have no list to fill.
        subscription?.unsubscribe()
    }

    /**
     * Spinner selection callbacks required by the implemented interface; selecting does nothing
     * here.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, l: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    override fun onCancelButtonClicked(pos: Int) {
        // pos is a position in myBookings, in displayed order: an index below the upcoming count
        // is an upcoming booking.
        cancelBooking(myBookings!![pos])
    }

    companion object {

        /**
         * Takes no arguments; the fragment reads campus and user from injected state rather than
         * from a bundle.
         */
        fun newInstance(): MyBookingsFragment {
            return MyBookingsFragment()
        }
    }
}
