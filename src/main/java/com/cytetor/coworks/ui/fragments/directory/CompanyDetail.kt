/*
 * Shows a team's detail screen from a JSON "TEAM" argument and loads the team's members page by
 * page into a horizontal list. onActivityCreated parses the team and fills the photo and text
 * views. It then calls setupAdapter, which builds the list and a scroll listener, and after that
 * getTeamMembers(true) to fetch the first page. As the user scrolls near the end, the listener
 * calls getTeamMembers(false) for the next page. isLoading, isLastPage and currentPage are shared
 * by the listener and the request callbacks. They keep the list to one request at a time and stop
 * paging after a short page. The subscription is cancelled in onDestroyView.
 */
package com.cytetor.coworks.ui.fragments.directory

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.Team
import com.cytetor.coworks.data.models.api.coworks.TeamMembersResponse
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.ui.CustomRecyclerView
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.ui.fragments.events.AttendeesRVAdapter
import com.cytetor.coworks.util.toastLong
import com.squareup.picasso.Picasso

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

class CompanyDetail : BaseFragment() {
    /**
     * Starts true, so the scroll listener cannot start a load before the first request has run.
     */
    private var isLoading = true
    /**
     * Turned true once a page comes back with fewer than TEAM_MEMBERS_PAGE_SIZE users, after which
     * the listener stops asking for more.
     */
    private var isLastPage = false
    /**
     * Zero-based page index sent to the API, reset to 0 by the initial load and raised by one for
     * each further page.
     */
    private var currentPage = 0
    private var linearLayoutManager: LinearLayoutManager? = null
    private var team: Team? = null
    private var subscription: Subscription? = null
    private var onScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * The same list instance is handed to AttendeesRVAdapter, so pages appended here become
     * visible after updateRVAllCards.
     */
    private var teamMembersList: MutableList<UserThicck>? = null
    private var rcAdapter: AttendeesRVAdapter? = null
    private var rView: CustomRecyclerView? = null
    /**
     * Number of members asked for per request, sent as a string, and also the size below which a
     * page counts as the last one.
     */
    private val TEAM_MEMBERS_PAGE_SIZE = 5

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_team_detail, container, false)
        (activity as MainActivity?)?.showNavBar(false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as MainActivity).clearMenu()
        // Pads the text block by half the screen height on top and a quarter below, for example
        // 960 and 480 pixels on a 1920-pixel-high screen.
        val display = requireActivity().windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val height = size.y

        val relLayout = requireView().findViewById<RelativeLayout>(R.id.profileTextRelLayout)
        relLayout.setPadding(0, height / 2, 0, height / 4)
        val bundle = arguments
        if (bundle != null) {
            try {
                // Gson returns null for a missing "TEAM" string, which leads to the error toast in
                // the else branch.
                team = gson.fromJson(bundle.getString("TEAM"), Team::class.java)
                if (team != null) {

                    // Falls back to a bundled drawable when the team has no photo or no
                    // medium-size URL.
                    if (team!!.teamPhoto != null && team!!.teamPhoto!!.mediumFileUrl != null) {
                        Picasso.get()
                                .load(team!!.teamPhoto!!.mediumFileUrl)
                                .into(requireView().findViewById<ImageView>(R.id.teamPhoto))
                    } else {
                        Picasso.get()
                                .load(R.drawable.otto_black_white)
                                .into(requireView().findViewById<ImageView>(R.id.teamPhoto))

                    }

                    val emailText = requireView().findViewById<TextView>(R.id.email_textview)
                    // Each contact field is written only when the team has a value, so the
                    // layout's own text stays otherwise.
                    if (emailText != null && team!!.email != null) {
                        requireView().findViewById<TextView>(R.id.email_textview).text = team!!.email
                    }
                    val phoneText = requireView().findViewById<TextView>(R.id.phone_textview)
                    if (phoneText != null && team!!.phone != null) {
                        requireView().findViewById<TextView>(R.id.phone_textview).text = team!!.phone
                    }
                    val webText = requireView().findViewById<TextView>(R.id.website_textview)
                    if (webText != null && team!!.website != null) {
                        requireView().findViewById<TextView>(R.id.website_textview).text = team!!.website
                    }

                    val bio = requireView().findViewById<TextView>(R.id.bioTV)
                    if (bio != null) {
                        requireView().findViewById<TextView>(R.id.bioTV).text = team?.description
                    }

                    val nameTV = requireView().findViewById<TextView>(R.id.teamName)
                    if (nameTV != null) {
                        requireView().findViewById<TextView>(R.id.teamName).text = team?.name
                    }
                    // setupAdapter must run first: getTeamMembers uses linearLayoutManager and
                    // teamMembersList with !!, and these are null until setupAdapter creates them.
                    setupAdapter()
                    getTeamMembers(true)


                } else {
                    Toast.makeText(context, "Error loading team!", Toast.LENGTH_SHORT).show()
                    Timber.e("TeamDetail", "TEAM WAS NULL!!!!!")
                }

            } catch (e: ClassCastException) {
                Toast.makeText(context, "Error loading team!", Toast.LENGTH_SHORT).show()
                Timber.e(e)
            }
        } else {
            Toast.makeText(context, "Error loading team!", Toast.LENGTH_SHORT).show()
            Timber.e("bundle was null")
        }
    }

    private fun setupAdapter() {

        teamMembersList = ArrayList<UserThicck>()
        // Horizontal, so the scroll test below measures progress across the row of member cards.
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rView = view?.findViewById(R.id.membersRecyclerView)
        // Sets the layout manager for the recycler view
        rView?.layoutManager = linearLayoutManager
        // Initialized the adapter with the context
        rcAdapter = AttendeesRVAdapter(context, teamMembersList, navController,
                gson, R.color.md_white_1000)
        // Sets the adapter for the RecyclerView
        rView?.adapter = rcAdapter

        onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView,
                                    dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Capturing variables for readibility and simplicity
                val childCount = linearLayoutManager!!.childCount
                val totalCount = linearLayoutManager!!.itemCount
                val pastVisibleItems = linearLayoutManager!!.findFirstVisibleItemPosition()

                // Checks if recyclerview is not currently loading
                // Checks if the last page so we do not make unneccessary calls
                // (childcount + pastvisitems is >= totalCount) is making sure the request wont pop up mid way or any where (last item)
                // Checks is the first visible item position is >= 0 to assure that it is to make a call and avoid making multiple calls
                // Then calls getTeamMembers which will make another api call and load more data into the recyclerview
                if (!isLoading && !isLastPage && childCount + pastVisibleItems >= totalCount && pastVisibleItems >= 0 && totalCount >= TEAM_MEMBERS_PAGE_SIZE) {
                    getTeamMembers(false)
                }
            }
        }

        rView?.addOnScrollListener(onScrollListener!!)
    }


    private fun getTeamMembers(initial: Boolean) {
        Timber.i("getApiMembers", "With mock api calledList Called")
        // The spinner stays visible until onCompleted or onError hides it.
        requireView().findViewById<Spinner>(R.id.teamMembersSpinner).visibility = View.VISIBLE
        val currentCampus = currentCampus
        // Set before the request so scroll events cannot start a second one. onCompleted and
        // onError clear it.
        isLoading = true
        // The initial load scrolls back to the start and asks for page 0. Each further call moves
        // on one page, for example from 0 to 1.
        if (!initial) currentPage++ else {
            linearLayoutManager!!.scrollToPosition(0)
            currentPage = 0
        }
        // Needs a team with a non-null id. The request runs on a new thread, and the callbacks
        // come back on the main thread, where the views and list are changed.
        subscription = realApiService.getTeamMembers(team!!.id!!, currentCampus.id,
                TEAM_MEMBERS_PAGE_SIZE.toString(), currentPage.toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<TeamMembersResponse>() {
                    override fun onCompleted() {
                        Timber.i("getTeamMembers: onCompleted called")
                        isLoading = false
                        requireView().findViewById<Spinner>(R.id.teamMembersSpinner).visibility = View.GONE
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        // The failed page is asked for again on the next scroll.
                        isLoading = false
                        if (!initial) currentPage--
                        requireView().findViewById<Spinner>(R.id.teamMembersSpinner).visibility = View.GONE
                        // Shows the toast only while the fragment is still attached to a context.
                        context?.let {
                            toastLong(it, "There was a problem getting the team members!")
                        }
                    }

                    override fun onNext(membersResponse: TeamMembersResponse?) {
                        Timber.i("getApiMembers: onNext: called")
                        if (membersResponse != null) {
                            // Checks if the respponse is the last page
                            if (membersResponse.users.size < TEAM_MEMBERS_PAGE_SIZE) isLastPage = true
                            teamMembersList!!.addAll(membersResponse.users)
                            updateRVAllCards(rcAdapter)
                            // Example: a totalObjects of 1 gives "Members • 1 Person" and 12 gives
                            // "Members • 12 People". A count of 0 leaves the label unchanged.
                            if (membersResponse.meta != null && membersResponse.meta!!.pagination != null && membersResponse.meta!!.pagination.totalObjects != 0) {
                                requireView().findViewById<TextView>(R.id.membersLabel).text =
                                        "Members \u2022 ${membersResponse.meta!!.pagination.totalObjects} " +
                                                if (membersResponse.meta!!.pagination.totalObjects == 1) "Person" else "People"
                            }

                        } else {
                            Timber.i("Results: The list was null!")
                        }
                    }
                })

    }



    override fun onDestroyView() {
        super.onDestroyView()
        // An answer arriving after the view is gone would have no list to fill.
        subscription?.unsubscribe()
    }

    companion object {

        /**
         * Returns a fragment with no arguments. The caller has to put the "TEAM" JSON string into
         * its arguments, or onActivityCreated shows the error toast.
         */
        fun newInstance(): CompanyDetail {

            return CompanyDetail()
        }
    }
}
