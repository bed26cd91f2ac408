/*
 * Builds the account screen: a collapsing app bar whose avatar shrinks when scrolled, profile text
 * for the user, and a tabbed pager of Events, Bookings and sometimes Billing. onViewCreated
 * registers the scroll listener, records the scroll range, subscribes to the user pipeline once,
 * then calls setupFragment. setupFragment builds the pager and tabs and fills the profile from the
 * current user. Later pipeline emissions refill only the profile views, while a context change
 * reruns setupFragment. The subscription belongs to the fragment rather than its view, so it
 * outlives view recreation and is released in onDestroy.
 */
package com.cytetor.coworks.ui.fragments.account

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.ContextPipelineObject
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.ui.fragments.account.billing.BillingFragment
import com.cytetor.coworks.ui.fragments.account.my_bookings.MyBookingsFragment
import com.cytetor.coworks.ui.fragments.events.EventsFragment
import com.cytetor.coworks.util.RoundedImageView
import com.cytetor.coworks.util.listeners.OnContextSwitchedChildFragmentListener
import com.cytetor.coworks.util.notNull
import com.cytetor.coworks.util.notNullOrEmpty
import com.squareup.picasso.Picasso
import rx.Subscriber
import rx.Subscription
import timber.log.Timber

class AccountBaseFragment : BaseFragment(), AppBarLayout.OnOffsetChangedListener,
    OnContextSwitchedChildFragmentListener {

    /**
     * Total app bar scroll range in pixels. It may still be 0 when read in onViewCreated, so
     * onOffsetChanged reads it again while it is 0.
     */
    private var mMaxScrollSize: Int = 0
    /**
     * Tracks the avatar state so the hide or show animation starts once per threshold crossing,
     * not on every offset callback.
     */
    private var mIsAvatarShown = true
    /**
     * Assigned at most once per fragment instance by listenToUserPipeline, so a recreated view
     * does not add a second subscriber.
     */
    lateinit var userPipelineSubscription: Subscription

    companion object {

        /**
         * Scroll percentage threshold. With a range of 400 px, an offset of -80 gives 20, which
         * hides the avatar.
         */
        private val PERCENTAGE_TO_ANIMATE_AVATAR = 20

        fun newInstance(): AccountBaseFragment {
            return AccountBaseFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment as its own child context listener, whose callback is
        // notifyFragmentOfContextChange below.
        this.setChildContextListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_viewpager_account_base, container, false)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading an unassigned lateinit property throws, and onDestroy can run without
        // onViewCreated ever having subscribed.
        if (::userPipelineSubscription.isInitialized) {
            userPipelineSubscription.notNull {
                it.unsubscribe()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        val appbarLayout = view.findViewById<AppBarLayout>(R.id.materialup_appbar)
        appbarLayout.addOnOffsetChangedListener(this)

        // Can be 0 before layout, which is why onOffsetChanged reads it again.
        mMaxScrollSize = appbarLayout.totalScrollRange
        // Subscribing before setupFragment is harmless: setupFragment shows the current user
        // itself, and emissions only refresh the same views.
        listenToUserPipeline()
        setupFragment()
    }

    /**
     * Uses requireView, so it may only run while the view exists. It runs from onViewCreated and
     * again on every context change, each time replacing the pager adapter.
     */
    fun setupFragment(){
        setupViewPager()
        context?.let { ctx ->
            requireView().findViewById<TabLayout>(R.id.result_tabs).setTabTextColors(ContextCompat.getColor(ctx, R.color.tab_unselected_text),
                coworksPreferences.colorPrimaryInt)
            requireView().findViewById<TabLayout>(R.id.result_tabs).setSelectedTabIndicatorColor(coworksPreferences.colorPrimaryInt)
        }

        setupProfileViews(null)
    }


    /**
     * Billing is added only when a team exists, the current user is that team's first admin, and
     * the community's stripeAccountId is neither null nor empty. Every other case calls getMyTeam
     * instead, so the pager has either two or three pages.
     */
    private fun setupViewPager() {
        val adapter = Adapter(this)

        adapter.addFragment(EventsFragment.newInstance(true), "Events")
        adapter.addFragment(MyBookingsFragment.newInstance(), "Bookings")
        val team = this.getCurrentTeam()
        val currentUser = getCurrentUser()
        if(team == null) this.getMyTeam(this.getCurrentCommunity().id)
        else if(team.admins != null && team.admins.size > 0 && currentUser != null && currentUser.id == team.admins[0].id){
            if(this.getCurrentCommunity().stripeAccountId != null){
                if(this.getCurrentCommunity().stripeAccountId != ""){
                    adapter.addFragment(BillingFragment.newInstance(), "Billing")
                }else{
                    this.getMyTeam(this.getCurrentCommunity().id)
                }
            }
            else{
                this.getMyTeam(this.getCurrentCommunity().id)
            }
        }
        else this.getMyTeam(this.getCurrentCommunity().id)

        requireView().findViewById<ViewPager2>(R.id.viewpager).adapter = adapter
        // Tab labels are fixed by position and must match createFragment's order. Position 2
        // exists only when Billing was added.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.result_tabs), requireView().findViewById<ViewPager2>(R.id.viewpager)){ tab, i ->
            if(i == 0) {
                tab.text = "Events"
            }
            else if(i == 1){
                tab.text = "Bookings"
            }
            else{
                tab.text = "Billing"
            }
            requireView().findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(tab.position, true)
        }.attach()


    }

    /**
     * A null argument falls back to getCurrentUser. This lets setupFragment pass null while
     * pipeline emissions pass the new user.
     */
    private fun setupProfileViews(incomingUser: UserThicck?){
        (incomingUser ?: this.getCurrentUser()).notNullOrEmpty { userThicck ->
            if(requireView().findViewById<RoundedImageView>(R.id.profile_image) != null && userThicck.userPhoto != null){
                if(userThicck.userPhoto.fileUrl != null){
                    // The photo loads only when both the photo and its fileUrl are present. The
                    // placeholder shows until Picasso finishes loading.
                    Picasso.get()
                        .load(userThicck.userPhoto.fileUrl)
                        .placeholder(R.drawable.otto_black_white)
                        .into(requireView().findViewById<RoundedImageView>(R.id.profile_image))
                }
            }

            requireView().findViewById<TextView>(R.id.profileName)?.let {
                it.text = "${userThicck.firstName} ${userThicck.lastName}"
                it.setTextColor(coworksPreferences.colorPrimaryInt)
            }

            requireView().findViewById<TextView>(R.id.titleTV)?.let { titleTV ->
                if (userThicck.title != null && userThicck.title.isNotEmpty() && !userThicck.title.isNullOrBlank()
                ){
                    titleTV.text = userThicck.title
                    titleTV.visibility = View.VISIBLE
                    titleTV.setTypeface(null, Typeface.NORMAL)

                } else {
                    titleTV.visibility = View.VISIBLE
                    titleTV.text = "No Title"
                    titleTV.setTypeface(null, Typeface.ITALIC)
                }
            }
            // A null email hides the row completely rather than leaving an empty line.
            if (userThicck.email != null) {
                requireView().findViewById<TextView>(R.id.emailTV)?.text = userThicck.email
                requireView().findViewById<TextView>(R.id.emailTV)?.visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.emailTV)?.visibility = View.GONE
            }




        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops menu items left by other fragments, so only the profile menu shows.
        menu.clear()
        inflater.inflate(R.menu.profile_menu, menu)

        menu.findItem(R.id.edit_button).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
            setOnMenuItemClickListener { _ ->
                getNavController()?.navigate(R.id.action_accountBaseFragment_to_editProfileBaseFragment)
                true
            }
        }

        menu.findItem(R.id.version_text).apply {
           // The version is a fixed string appended to the resource text. Its click is consumed
           // without any action.
           title = resources.getString(R.string.menu_version_text) + " 1.29.0"
            setOnMenuItemClickListener { _ ->
                true
            }
        }

        menu.findItem(R.id.logout).apply {
            setOnMenuItemClickListener { _ ->
                (activity as MainActivity).logout()
                true
            }
        }
    }

    override fun onResume() {
        // Runs on every resume, so returning from another screen shows the bottom navigation
        // again.
        super.onResume()
        (activity as MainActivity).showNavBar(true)
    }

    override fun notifyFragmentOfContextChange(newContextPipelineObject: ContextPipelineObject) {
        // Rebuilds both the pager and the profile, because whether Billing appears depends on the
        // current community and team.
        setupFragment()
    }


    // Shrinks the avatar away once the app bar is collapsed past the threshold and grows it back below it
    override fun onOffsetChanged(appBarLayout: AppBarLayout,
                                 verticalOffset: Int) {
        if (mMaxScrollSize == 0) {
            mMaxScrollSize = appBarLayout.totalScrollRange
        }

        // Integer percentage of the bar collapsed. With a range of 300 and an offset of -75 this
        // gives 75*100/300 = 25, which passes the threshold.
        val currentScrollPercentage = Math.abs(verticalOffset) * 100 / mMaxScrollSize

        if (currentScrollPercentage >= PERCENTAGE_TO_ANIMATE_AVATAR) {
            if (mIsAvatarShown) {
                mIsAvatarShown = false

                val view = requireView().findViewById<RoundedImageView>(R.id.profile_image)
                // Hiding runs for 200 ms, while the show animation below keeps the default
                // duration.
                view!!.animate()
                    .scaleY(0f)
                    .scaleX(0f)
                    .setDuration(200)
                    .start()
            }
        }

        if (currentScrollPercentage <= PERCENTAGE_TO_ANIMATE_AVATAR) {
            if (!mIsAvatarShown) {
                mIsAvatarShown = true


                val view = requireView().findViewById<RoundedImageView>(R.id.profile_image)
                view!!.animate()
                    .scaleY(1f)
                    .scaleX(1f)
                    .start()
            }
        }
    }

    /**
     * Page count comes from how many fragments were added. createFragment builds a new instance
     * for each position, so the stored fragments and titles only decide the count.
     */
    class Adapter(fragment: Fragment) : FragmentStateAdapter(fragment) {

        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * Any position beyond 1 maps to Billing, which matches setupViewPager only adding a third
         * page for Billing.
         */
        override fun createFragment(position: Int): Fragment {
            return when(position){
                0 -> EventsFragment.newInstance(true)
                1 -> MyBookingsFragment.newInstance()
                else -> BillingFragment.newInstance()
            }
        }

        override fun getItemCount(): Int {
            return mFragmentList.size
        }


        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

    }

    private fun listenToUserPipeline(){
        // Makes repeated onViewCreated calls reuse the single subscription made for this fragment
        // instance.
        if (!this::userPipelineSubscription.isInitialized){
            userPipelineSubscription = userPipeline.listenForUser()
                .subscribe(object : Subscriber<UserThicck>(){
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {
                        // Errors are only logged. The profile keeps whatever it showed last.
                        Timber.e(e)
                    }

                    override fun onNext(t: UserThicck?) {
                        // Without a view (on the back stack) the next onViewCreated shows the user.
                        if (view != null) setupProfileViews(t)
                        //get user, put data in UI

                    }

                })
        }

    }


}
