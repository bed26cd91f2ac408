/*
 * Shows a paged, searchable list of either the members or the teams at the current campus, fetched
 * from the API twenty items at a time. The boolean set by newInstance picks which adapter
 * initializeRecyclerView builds and which of getApiMembers or getApiTeams every reload, scroll and
 * search calls. A swipe refresh, a context change or a debounced change to the search text reloads
 * from page zero, and scrolling to the end of a list of at least twenty items asks for the next
 * page. The scroll listener, the search code and both fetch methods share currentPage, isLastPage,
 * isLoading and searchString.
 */
package com.cytetor.coworks.ui.fragments.directory

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.ContextPipelineObject
import com.cytetor.coworks.data.models.api.coworks.GetTeamsResponse
import com.cytetor.coworks.data.models.api.coworks.MembersResponse
import com.cytetor.coworks.ui.CustomRecyclerView
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.toastLong
import com.cytetor.coworks.util.listeners.OnContextSwitchedChildFragmentListener
import com.cytetor.coworks.util.listeners.OnItemClickedListener

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

import timber.log.Timber

/**
 * Registers itself with the base fragment as the child context listener in onCreate, and is passed
 * to each adapter as the item click listener.
 */
class Directory : BaseFragment(), SearchView.OnQueryTextListener,
		OnItemClickedListener, OnContextSwitchedChildFragmentListener {
	
	
	/**
	 * True lists members with MemberRVAdapter and false lists teams with CompaniesRVAdapter. It is
	 * read once in onCreate and stays false when there are no arguments.
	 */
	private var isMembers = false
	/**
	 * Holds either adapter type, and the fetch methods cast it to the type that matches isMembers,
	 * so the two must stay in step.
	 */
	private var rcAdapter: RecyclerView.Adapter<*>? = null
	private var linearLayoutManager: LinearLayoutManager? = null
	private var onScrollListener: RecyclerView.OnScrollListener? = null
	/**
	 * Set at the start of each fetch and cleared in onCompleted or onError; while it is true the
	 * scroll listener asks for no further page.
	 */
	private var isLoading = false
	/**
	 * Becomes true once a page comes back with fewer than twenty items, and stops page loads until
	 * an initial reload clears it.
	 */
	private var isLastPage = false
	/**
	 * Zero-based page index sent with each request.
	 */
	private var currentPage = 0
	/**
	 * Sent as the search filter with every request; it is emptied by a context change or an item
	 * click.
	 */
	private var searchString: String? = null
	private var subscription: Subscription? = null
	/**
	 * Pending debounce timer from runSearch, replaced on each text change.
	 */
	private var timerSubscription: Subscription? = null
	
	
	companion object {
		val USER: String = "USER"
		val TEAM: String = "TEAM"
		private val isMembersString: String = "isMembersString"
		
		/**
		 * The flag goes into the arguments bundle rather than a field, so the platform restores it
		 * when it recreates the fragment.
		 */
		fun newInstance(members: Boolean): Directory {
			val directory = Directory()
			val bundle = Bundle()
			bundle.putBoolean(isMembersString, members)
			directory.arguments = bundle
			return directory
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (arguments != null) {
			isMembers = arguments!!.getBoolean(isMembersString)
		}
		// Registers this fragment as the listener whose notifyFragmentOfContextChange is below.
		setChildContextListener(this)
	}
	
	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? = inflater.inflate(R.layout.fragment_directory, container, false)
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Runs here rather than in onCreate because initializeRecyclerView needs the inflated view
		// through requireView.
		initializeRecyclerView(isMembers)
	}
	
	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)
		inflater.inflate(R.menu.search_menu, menu)
		
		// Associate searchable configuration with the SearchView
		val searchView = MenuItemCompat.getActionView(menu.findItem(R.id.action_search)) as? SearchView
		
		if (searchView != null) with(searchView) {
			setOnCloseListener {
				Timber.i("closed")
				
				// Returning true tells the SearchView that the close was handled here.
				true
			}
			
			setOnSearchClickListener {
				Timber.i("clicked")
			}
			
			val searchEditText = findViewById<EditText>(R.id.search_src_text)
			searchEditText.hint = "Search"
			
			val searchPlate = findViewById<View>(R.id.search_plate)
			activity?.let {
				searchPlate.setBackgroundColor(
						ContextCompat.getColor(
								it,
								android.R.color.transparent
						)
				)
			}
			
			
			setOnQueryTextListener(
					object : SearchView.OnQueryTextListener {
						override fun onQueryTextSubmit(query: String): Boolean {
							Timber.i("String query: ", query)
							runSearch(query)
							// Returning false leaves the SearchView free to run its own submit
							// handling as well.
							return false
						}
						
						override fun onQueryTextChange(newText: String): Boolean {
							Timber.i(newText)
							// A search is skipped only when both the stored search and the new
							// text are empty. searchString starts as null, and a null string never
							// equals "", so the first empty text still triggers a reload; going
							// from "abc" back to "" reloads the full list.
							if (!searchString.equals("", ignoreCase = true)
									|| !newText.equals("", ignoreCase = true)) {
								runSearch(newText)
							}
							return false
						}
					}
			)
			
			// Links the SearchView to the searchable configuration of the host activity.
			val searchManager = activity!!.getSystemService(
					Context.SEARCH_SERVICE
			) as SearchManager
			setSearchableInfo(searchManager.getSearchableInfo(activity!!.componentName))
		}
	}
	
	/**
	 * Resets paging and search, then reloads page zero; the initial flag also clears the adapter
	 * and scrolls to the top.
	 */
	override fun notifyFragmentOfContextChange(newContextPipelineObject: ContextPipelineObject) {
		currentPage = 0
		isLastPage = false
		searchString = ""
		
		if (isMembers) {
			getApiMembers(true)
		}
		else {
			getApiTeams(true)
		}
	}
	
	/**
	 * The parameter shadows the field of the same name. The list gets the empty-data layout
	 * through setEmptyView, and both lists show the user placeholder icon.
	 */
	fun initializeRecyclerView(isMembers: Boolean) {
		val primaryColorInt = coworksPreferences.colorPrimaryInt
		rcAdapter = if (isMembers) {
			MemberRVAdapter(context, this, currentCampus, gson, primaryColorInt)
		}
		else {
			CompaniesRVAdapter(context, this, gson, primaryColorInt)
		}
		
		linearLayoutManager = LinearLayoutManager(context)
		requireView().findViewById<CustomRecyclerView>(R.id.directory_recycler_view)
				.layoutManager = linearLayoutManager
		requireView().findViewById<CustomRecyclerView>(R.id.directory_recycler_view)
				.adapter = rcAdapter
		requireView().findViewById<ImageView>(R.id.empty_list_placeholder_icon)
				.setImageDrawable(
						ContextCompat.getDrawable(requireContext(),
								R.drawable.ic_placeholder_user_solid
						)
				)
		
		requireView().findViewById<CustomRecyclerView>(R.id.directory_recycler_view)
				.setEmptyView(requireView().findViewById<ConstraintLayout>(R.id.emptydataset_layout))
		
	}
	
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Without this the fragment's onCreateOptionsMenu is not called, and the search menu never
		// appears.
		setHasOptionsMenu(true)
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
				object : SwipeRefreshLayout.OnRefreshListener {
					override fun onRefresh() {
						if (isMembers) {
							getApiMembers(true)
						}
						else {
							getApiTeams(true)
						}
					}
				}
		)
		
		// Loads the next page once the last item is on screen. With twenty items loaded, eight
		// visible and the first visible at 12, 8 + 12 = 20 ≥ 20, so page 1 is requested.
		onScrollListener = object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				
				
				val visibleItemCount = linearLayoutManager!!.childCount
				val totalItemCount = linearLayoutManager!!.itemCount
				val firstVisibleItemPosition = linearLayoutManager!!.findFirstVisibleItemPosition()
				
				
				if (!isLoading && !isLastPage) {
					// firstVisibleItemPosition is -1 when nothing is laid out. The check of at
					// least twenty items keeps a short first page from asking for more.
					if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
							&& firstVisibleItemPosition >= 0
							&& totalItemCount >= 20
					) {
						if (isMembers) {
							getApiMembers(false)
						}
						else {
							getApiTeams(false)
						}
					}
				}
			}
		}
		requireView().findViewById<CustomRecyclerView>(R.id.directory_recycler_view)
				.addOnScrollListener(onScrollListener!!)
		
		// Shows the spinner before the first load, so onCompleted sees it on and refreshes the
		// cards.
		requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
		if (isMembers) {
			getApiMembers(true)
		}
		else {
			getApiTeams(true)
		}
	}
	
	/**
	 * Unsubscribes the latest request and a pending search so their callbacks don't touch the
	 * view after it is destroyed.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
		if (subscription != null) {
			subscription!!.unsubscribe()
		}
		timerSubscription?.unsubscribe()
	}
	
	override fun onQueryTextSubmit(query: String): Boolean {
		runSearch(query)
		return true
	}
	
	override fun onQueryTextChange(newText: String): Boolean {
		runSearch(newText)
		return true
	}
	
	
	/**
	 * Stores the text, shows the spinner and restarts a 750 ms timer, so typing "a" then "ab"
	 * quickly sends one request, for "ab".
	 */
	private fun runSearch(text: String?) {
		searchString = text
		
		if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
			requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
					true
		}
		
		if (timerSubscription != null) {
			if (!timerSubscription!!.isUnsubscribed) {
				try {
					timerSubscription!!.unsubscribe()
				} catch (e: NullPointerException) {
					Log.e("NPE", e.stackTrace.toString())
				}
			}
		}
		
		// Debounce: reload the list 750 ms after the last query change
		timerSubscription = Observable.timer(750, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						object : Action1<Long> {
							// Runs on the main thread and requests page zero with whatever
							// searchString holds when the timer fires. The spinner is turned off
							// as soon as the request starts, not when it ends.
							override fun call(l: Long?) {
								if (isMembers) {
									getApiMembers(true)
								}
								else {
									getApiTeams(true)
								}
								if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
									requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
											.isRefreshing = false
								}
								if (timerSubscription != null) {
									if (!timerSubscription!!.isUnsubscribed) {
										try {
											timerSubscription!!.unsubscribe()
										} catch (e: NullPointerException) {
											Timber.e(e)
										}
									}
								}
							}
						}
				)
	}
	
	/**
	 * Cancels a pending search and clears searchString, so the next reload is unfiltered, then
	 * paints the toolbar black.
	 */
	override fun onItemClicked() {
		if (timerSubscription != null) {
			if (!timerSubscription!!.isUnsubscribed) {
				try {
					if (timerSubscription != null) {
						timerSubscription!!.unsubscribe()
					}
				} catch (e: NullPointerException) {
					Timber.e(e)
				}
			}
		}
		
		searchString = ""
		activity!!.findViewById<Toolbar>(R.id.my_toolbar).setBackgroundColor(
				resources.getColor(
						R.color.black
				)
		)
	}
	
	
	/**
	 * With initial true it restarts at page zero, clears the adapter and scrolls to the top; with
	 * false it moves one page on. After pages 0 and 1 have loaded, a scroll sends page "2".
	 */
	private fun getApiMembers(initial: Boolean) {
		Timber.i("getApiMembers", "With mock api calledList Called")
		
		val campus = currentCampus
		isLoading = true
		
		if (!initial) {
			currentPage++
		}
		else {
			linearLayoutManager!!.scrollToPosition(0)
			currentPage = 0
			isLastPage = false
			(rcAdapter as MemberRVAdapter).clear()
		}
		
		// Page size 20 must match the size checks in onScrolled and onNext. Only the latest
		// request is held in subscription; one still running is dropped.
		subscription?.unsubscribe()
		// The campus id, page size and page number are all sent as strings.
		subscription = realApiService.getMembersAtCampus(
				campus.id, 20.toString(), currentPage.toString(), searchString
		)
				.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						object : Subscriber<MembersResponse>() {
							// Refreshes the cards if the spinner is still on, then hides it. It
							// also acts on the shared MainActivity.REFRESH_REQUIRED flag and
							// resets it, so one setting of the flag causes one extra refresh.
							override fun onCompleted() {
								
								Timber.i("getApiMembers: onCompleted called")
								isLoading = false
								
								if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
									if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
										updateRVAllCards(rcAdapter)
									}
									requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
											false
								}
								
								
								if (MainActivity.REFRESH_REQUIRED) {
									updateRVAllCards(rcAdapter)
									MainActivity.REFRESH_REQUIRED = false
								}
							}
							
							override fun onError(e: Throwable) {
								Timber.e(e)
								// The failed page is asked for again on the next scroll.
								isLoading = false
								// For example, a failed request for page 3 sets currentPage back
								// to 2; a failed initial load stays at 0.
								if (!initial) currentPage--
								requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
								val context = context
								if (context != null) {
									toastLong(
											context,
											"There was a problem getting members!"
									)
								}
							}
							
							override fun onNext(response: MembersResponse?) {
								Timber.i("getApiMembers: onNext: called")
								if (response != null) {
									// A page of exactly twenty items on the last page means one
									// more request, which comes back empty and only then sets
									// isLastPage.
									if (response.users.size < 20) {
										isLastPage = true
									}
									(rcAdapter as MemberRVAdapter).addAll(response.users)
									updateRVAllCards(rcAdapter)
								}
								else {
									Timber.i("Results: The list was null!")
								}
							}
						}
				)
	}
	
	/**
	 * Mirrors getApiMembers for teams with CompaniesRVAdapter, sharing the same page size, paging
	 * fields and subscription.
	 */
	private fun getApiTeams(initial: Boolean) {
		Timber.i("getApiTeams", "With mock api calledList Called")
		
		val campus = currentCampus
		isLoading = true
		
		if (!initial) {
			currentPage++
		}
		else {
			linearLayoutManager!!.scrollToPosition(0)
			currentPage = 0
			isLastPage = false
			(rcAdapter as CompaniesRVAdapter).clear()
		}
		
		subscription?.unsubscribe()
		subscription = realApiService.getTeamsAtCampus(
				campus.id, 20.toString(), currentPage.toString(), searchString
		)
				.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
						object : Subscriber<GetTeamsResponse>() {
							override fun onCompleted() {
								Timber.i("getApiTeams onCompleted called")
								isLoading = false
								if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout) != null) {
									if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing) {
										updateRVAllCards(rcAdapter)
									}
									requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
											false
								}
								
								if (MainActivity.REFRESH_REQUIRED) {
									updateRVAllCards(rcAdapter)
									MainActivity.REFRESH_REQUIRED = false
								}
							}
							
							override fun onError(e: Throwable) {
								Timber.e(e)
								isLoading = false
								if (!initial) currentPage--
								requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
								val context = context
								if (context != null) {
									toastLong(
											context,
											"There was a problem getting teams."
									)
								}
							}
							
							override fun onNext(getTeamsResponse: GetTeamsResponse?) {
								Timber.i("getApiTeams: onNext: called")
								if (getTeamsResponse != null) {
									// As with members, fewer than twenty teams marks the last
									// page.
									if (getTeamsResponse.teams.size < 20) {
										isLastPage = true
									}
									(rcAdapter as CompaniesRVAdapter).addAll(getTeamsResponse.teams)
									updateRVAllCards(rcAdapter)
								}
								else {
									Timber.e("Results: The list was null!")
								}
							}
						}
				)
	}
	
}
