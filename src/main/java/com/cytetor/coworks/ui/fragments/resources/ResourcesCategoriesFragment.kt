/*
 * Shows a campus's resource categories in a vertical list and its pinned resources in a horizontal
 * row, both filled from one request and fetched again whenever the context switches. onViewCreated
 * builds both adapters over two lists the fragment keeps. getApiResourceTags then clears and
 * refills those lists in onNext and tells the adapters to redraw. A tap on any row comes back
 * through onResourceClicked to openResource, which picks the screen from the item's type. The
 * single stored subscription is dropped before each new request and when the view is destroyed.
 */
package com.cytetor.coworks.ui.fragments.resources

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.ContextPipelineObject
import com.cytetor.coworks.data.models.api.coworks.GetResourceTagsResponse
import com.cytetor.coworks.data.models.api.coworks.ResourcesItem
import com.cytetor.coworks.ui.CustomRecyclerView
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.listeners.OnContextSwitchedChildFragmentListener
import com.cytetor.coworks.util.listeners.OnResourceClickedListener
import com.cytetor.coworks.util.listeners.OnShowPinnedResourecsListener
import com.cytetor.coworks.util.loadUrl
import com.cytetor.coworks.util.notNullOrEmpty
import com.cytetor.coworks.util.toastLong
import com.google.gson.Gson
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Passes itself to both adapters at setup, so their taps come back to onResourceClicked, and
 * registers itself for context switches in onCreate.
 */
class ResourcesCategoriesFragment : BaseFragment(), OnShowPinnedResourecsListener,
    OnResourceClickedListener, OnContextSwitchedChildFragmentListener {

    /**
     * Both adapters are created in initializeRecyclerView and stay null until then, so later uses
     * go through safe calls.
     */
    private var pinnedAdapter: PinnedRVAdapter? = null
    private var tagsAdapter: MultipleRVAdapter? = null

    private var linearLayoutManager: LinearLayoutManager? = null
    private var pinnedLayoutManager: LinearLayoutManager? = null

    private var subscription: Subscription? = null

    /**
     * Passed to tagsAdapter at setup; onNext clears and refills this same list and then notifies
     * the adapter, so it is not reassigned after setup.
     */
    private var resourcesTags: MutableList<Any> = mutableListOf()
    /**
     * onNext keeps only items whose type is not null; openResource would only log an error for an
     * item without one.
     */
    private var pinnedResources:MutableList<ResourcesItem> = mutableListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments.notNullOrEmpty { }
        // Context switches then reach notifyFragmentOfContextChange, which starts a fresh request.
        setChildContextListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_resources_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after inflation, so the requireView() calls inside initializeRecyclerView find
        // the views; called before the view exists, requireView() would throw.
        initializeRecyclerView()

        (requireView().findViewById<ProgressBar>(R.id.resourcesProgressBar))?.indeterminateDrawable?.setColorFilter(
            coworksPreferences.colorPrimaryInt,
            PorterDuff.Mode.MULTIPLY
        )
        coworksPreferences.resourceHeader.notNullOrEmpty {
            loadUrl(requireView().findViewById<ImageView>(R.id.header_constraint), it)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Each switch reloads both lists for whatever currentCampus holds at that moment.
     */
    override fun notifyFragmentOfContextChange(newContextPipelineObject: ContextPipelineObject) {
        getApiResourceTags()
    }

    /**
     * When the fragment has no context, nothing here runs and both adapters stay null. Both
     * recycler views are given the same empty-state layout.
     */
    fun initializeRecyclerView() {
        context?.let {
            // Fresh lists are made just before the adapters, so the fragment's fields point at the
            // lists handed to the new adapters.
            resourcesTags = mutableListOf()
            linearLayoutManager = LinearLayoutManager(context)
            tagsAdapter =
                MultipleRVAdapter(it, resourcesTags, coworksPreferences, gson, this)
            (requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView)).layoutManager =
                linearLayoutManager
            (requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView)).setHasFixedSize(
                true
            )
            (requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView)).adapter =
                tagsAdapter
            (requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView)).setEmptyView(
                requireView().findViewById<ConstraintLayout>(R.id.emptydataset_layout)
            )


            pinnedResources = mutableListOf()
            // HORIZONTAL with reverseLayout false lays the pinned items out left to right in a
            // single row.
            pinnedLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            pinnedAdapter =
                PinnedRVAdapter(it, pinnedResources, this, coworksPreferences.colorPrimaryInt)
            (requireView().findViewById<CustomRecyclerView>(R.id.pinned_resources)).layoutManager =
                pinnedLayoutManager
            (requireView().findViewById<CustomRecyclerView>(R.id.pinned_resources)).setHasFixedSize(
                true
            )
            (requireView().findViewById<CustomRecyclerView>(R.id.pinned_resources)).adapter =
                pinnedAdapter

            (requireView().findViewById<CustomRecyclerView>(R.id.pinned_resources)).setEmptyView(
                requireView().findViewById<ConstraintLayout>(R.id.emptydataset_layout)
            )
        }
    }

    /**
     * In the fragment lifecycle onActivityCreated comes after onViewCreated, so the adapters
     * already exist when this first load returns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getApiResourceTags()
    }



    private fun getApiResourceTags() {
        // Each call replaces the stored subscription, dropping a request still running. The
        // request runs on the IO scheduler and the callbacks on the main thread, so the views and
        // lists below are touched only from the main thread.
        subscription?.unsubscribe()
        // The campus id selects which tags and pinned items the response carries.
        subscription = realApiService.getResourceTags(currentCampus.id)

            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<GetResourceTagsResponse>() {
                // Rx calls this only after onNext, so both lists already hold the new data here.
                override fun onCompleted() {
                    Timber.i("getApiResourceTags: onCompleted called")
                    switchUIState(
                        requireView().findViewById(R.id.resourcesRecyclerView),
                        requireView().findViewById(R.id.resourcesProgressBar)
                    )
                    updateUiList()
                    // MainActivity.REFRESH_REQUIRED is shared across screens; it is reset here, so
                    // the extra redraw and the setUIState call with false run once per request
                    // that finds it set.
                    if (MainActivity.REFRESH_REQUIRED) {
                        updateRVAllCards(tagsAdapter)
                        setUIState(
                            requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView),
                            requireView().findViewById<ProgressBar>(R.id.resourcesProgressBar),
                            false
                        )
                        MainActivity.REFRESH_REQUIRED = false
                    }
                }

                // An error ends the stream without onCompleted, so the UI state calls above do not
                // run and the lists keep whatever they held before.
                override fun onError(e: Throwable) {
                    Timber.e(e)
                    context?.toastLong("There was a problem getting the resources.")
                }

                // A null response leaves both lists and both adapters untouched.
                override fun onNext(getResourceTagsResponse: GetResourceTagsResponse?) {
                    Timber.i("getApiResourceTags: onNext: called")
                    if (getResourceTagsResponse != null) {

                        Timber.i("Results [Resources]", getResourceTagsResponse.toString())

                        // Clearing first makes a refetch replace the row instead of appending. For
                        // example, a response with 4 pinned items, one of them with a null type,
                        // leaves 3 here.
                        pinnedResources.clear()

                        for(item in getResourceTagsResponse.pinnedResources){
                            if(item.type != null){
                                pinnedResources.add(item)
                            }
                        }

                        // Tags are copied in as given, with no type filter.
                        resourcesTags.clear()
                        resourcesTags.addAll(getResourceTagsResponse.tags)
                        updateRVAllCards(tagsAdapter)
                        updateRVAllCards(pinnedAdapter)
                    } else {
                        Timber.i("Results: The list was null!")
                    }
                }

            })
    }



    /**
     * This uses view? rather than requireView(), so it does nothing when the view is gone. It also
     * reattaches the adapter and a new horizontal layout manager each time.
     */
    override fun showPinnedResources(position: Int) {
        view?.findViewById<CustomRecyclerView>(R.id.pinned_resources)?.adapter =
            pinnedAdapter
        view?.findViewById<CustomRecyclerView>(R.id.pinned_resources)?.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        if (pinnedAdapter != null) {
            // The adapter shares pinnedResources, so what onNext refills is what it shows.
            pinnedAdapter?.list = pinnedResources
        } else {
            Timber.e("INitialize the adapter.")
        }
    }

    /**
     * Redraws only the category list; the pinned row is refreshed by updateRVAllCards in onNext.
     */
    fun updateUiList() {
        tagsAdapter?.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An answer arriving after the view is gone would have no lists to fill.
        subscription?.unsubscribe()
    }

    /**
     * Taps from either adapter land here and go to openResource along with the fragment's gson,
     * which serializes the item into the bundle.
     */
    override fun onResourceClicked(clickedItem: Any, view: View) = openResource(clickedItem, view, gson)


    companion object {
        fun newInstance() = ResourcesListFragment()
    }
}

/**
 * Opens a resource on the screen its type calls for, from wherever its row was tapped: the
 * pinned row, the category list or a category's own list.
 */
fun openResource(clickedItem: Any, view: View, gson: Gson) {
    // Any other clicked object is ignored without a log.
    if(clickedItem is ResourcesItem) {
        val resourceType = clickedItem.type
        // The bundle carries the whole item as JSON under "resource", plus its name, website URL,
        // description and form texts under separate keys.
        val bundle = Bundle().apply {
            putString("resource", gson.toJson(clickedItem))
            putString("resourceName", clickedItem.name)
            putString("URL", clickedItem.websiteUrl)
            putString("resourceDescription", clickedItem.description)
            putString("resourceFormPlaceholder", clickedItem.formPlaceholderText)
            putString("resourceButtonText", clickedItem.formButtonText)

        }
        if (resourceType == null) {
            Timber.e("ResourcesCategoryType not regonized")
        } else {
            // Kotlin compares these strings with equals, so the match is exact and case-sensitive.
            // For example, "website" falls to else and is only logged, and no screen opens.
            when (resourceType) {
                "Slides" -> Navigation.findNavController(view).navigate(
                    R.id.action_resourceCategories_to_resourcesDetailImageFragment,
                    bundle
                )

                "Website" -> Navigation.findNavController(view).navigate(
                    R.id.action_resourceCategories_to_webviewFragment,
                    bundle
                )

                "Form" -> Navigation.findNavController(view).navigate(
                    R.id.action_resourceCategories_to_resourcesDetailFormFragment,
                    bundle
                )
                "TextBased" -> Navigation.findNavController(view).navigate(
                    R.id.action_resourceCategories_to_resourcesDetailTextFragment,
                    bundle
                )
                else -> Timber.e("ResourcesCategoryType not regonized")
            }
        }


    }
}
