/*
 * Shows the resources for one tag in a scrolling list that falls back to an empty-state layout.
 * The tag comes in as JSON in the fragment arguments and is parsed in onCreate. onViewCreated
 * builds the list and adapter and sets the title. onActivityCreated then starts the fetch, so the
 * adapter exists before any results arrive. Results refill the shared resources list in place, and
 * the stored subscription lets onDestroyView stop a request that is still running.
 */
package com.cytetor.coworks.ui.fragments.resources

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.GetResourcesByTagResponse
import com.cytetor.coworks.data.models.api.coworks.TagsItem
import com.cytetor.coworks.ui.CustomRecyclerView
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.listeners.OnShowPinnedResourecsListener
import com.cytetor.coworks.util.notNullOrEmpty
import com.cytetor.coworks.util.toastLong

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

/**
 * Use the [ResourcesListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ResourcesListFragment : BaseFragment(), OnShowPinnedResourecsListener {

  companion object {
    fun newInstance() =
      ResourcesListFragment()
  }

  /**
   * Stays null when the arguments carry no "TAG" string. In that case no title is set and no
   * request is made.
   */
  private var category: TagsItem? = null
  private var linearLayoutManager: LinearLayoutManager? = null

  var rcAdapter: MultipleRVAdapter? = null
  var subscription: Subscription? = null

  /**
   * This same list object is handed to the adapter. Callers must change its contents rather than
   * assign a new list.
   */
  @JvmField
  val resources: MutableList<Any> = ArrayList()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The tag is parsed from JSON only inside the notNullOrEmpty block, so a missing value leaves
    // category null.
    arguments?.getString("TAG", null)?.notNullOrEmpty {
      category = gson.fromJson(it, TagsItem::class.java)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The view is not attached here because the fragment's container attaches it.
    return inflater.inflate(R.layout.fragment_resources_list,
      container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    initializeRecyclerView()
    category.notNullOrEmpty {
      val title = it.name
      (activity as MainActivity).updateTitle(title!!)
    }
    val progressBar = requireView().findViewById<ProgressBar>(R.id.resourcesProgressBar)
    // MULTIPLY blends the primary colour into the spinner's drawable, tinting it with that colour.
    progressBar!!.indeterminateDrawable.setColorFilter(coworksPreferences.colorPrimaryInt, PorterDuff.Mode.MULTIPLY)
  }

  fun initializeRecyclerView() {
    linearLayoutManager = LinearLayoutManager(context)
    // setHasFixedSize tells the list that item changes will not change its own size, which saves
    // layout passes.
    requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView)?.layoutManager = linearLayoutManager
    requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView)?.setHasFixedSize(true)
    // Without a context, rcAdapter stays null and the list has no adapter. updateUiList would then
    // throw on its !!.
    context?.let {
      rcAdapter = MultipleRVAdapter(it, resources, coworksPreferences, gson,
              this)
    }
    requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView)?.adapter = rcAdapter
    val emptyDatasetLayout = requireView().findViewById<ConstraintLayout>(R.id.emptydataset_layout)
    requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView)?.setEmptyView(emptyDatasetLayout)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // onActivityCreated runs after onViewCreated, so the list and adapter are already built when
    // the request starts.
    getApiResources()
  }

  private fun getApiResources() {
    category.notNullOrEmpty {
      // The request runs on the io scheduler, and every callback is delivered on the main thread
      // so it can touch views.
      subscription = realApiService
        .getResourcesByTag(it.id)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object: Subscriber<GetResourcesByTagResponse>() {
          override fun onCompleted() {
            Timber.i("getApiResources: onCompleted called")

            val recyclerView = requireView().findViewById<CustomRecyclerView>(R.id.resourcesRecyclerView);
            val progressBar = requireView().findViewById<ProgressBar>(R.id.resourcesProgressBar)
            switchUIState(recyclerView, progressBar)
            updateUiList()

            // This is a static flag shared through MainActivity. It is cleared after one refresh,
            // so later completions skip this block.
            if (MainActivity.REFRESH_REQUIRED) {
              updateRVAllCards(rcAdapter)

              setUIState(recyclerView, progressBar, false)
              MainActivity.REFRESH_REQUIRED = false
            }
          }

          override fun onError(e: Throwable) {
            Timber.e(e)
            context?.let {
              it.toastLong("There was a problem getting the resources.")
            }
          }

          override fun onNext(
            getResourcesByTagResponse: GetResourcesByTagResponse?) {
            Timber.i("getApiResources: onNext: called")
            getResourcesByTagResponse?.let {
              Timber.i("Results [Resources]",
                getResourcesByTagResponse?.resources.toString())
              // Clearing before addAll replaces the old results rather than appending to them. For
              // example, 5 old items followed by a reply of 3 leaves 3.
              resources.clear()
              resources.addAll(getResourcesByTagResponse?.resources!!)
              updateRVAllCards(rcAdapter)
            } ?: run {
              Timber.i("Results: The list was null!")
            }
          }

        })
    }
  }

  fun updateUiList() {
    // The whole list is redrawn, because onNext may have replaced every item.
    rcAdapter!!.notifyDataSetChanged()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // An answer arriving after the view is gone would have no list to fill.
    subscription?.unsubscribe()
  }

  override fun showPinnedResources(position: Int) {
  }
}
