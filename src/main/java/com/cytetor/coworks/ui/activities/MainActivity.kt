/*
 * Hosts the app's main screen. On creation it first makes sure a user, community and campus are
 * chosen, sending the user to login or the community switcher when they are not. It then builds
 * the toolbar and bottom navigation from the community's enabled features and brand colour and
 * ties them to the navigation graph. After that it runs the update check, adds an app shortcut,
 * listens for user changes, sends the push token, follows a stored deep link and may open the
 * membership agreement, in that order. Fragments call back into it to join or leave events, show
 * snackbars, set the title and show or hide the bottom bar, and onDestroy releases the Rx
 * subscriptions held in fields.
 */
package com.cytetor.coworks.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.content.res.ColorStateList
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavController
import androidx.navigation.NavHost
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.Booking
import com.cytetor.coworks.data.models.api.coworks.GetEventResponse
import com.cytetor.coworks.data.models.api.coworks.UserResponse
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.ui.CustomBottomNavigationView
import com.cytetor.coworks.util.ForceUpdateChecker
import com.cytetor.coworks.util.listeners.DopeBottomNavigationBarOnNavigatedListener
import com.cytetor.coworks.util.notNull
import com.cytetor.coworks.util.notNullOrEmpty

import org.joda.time.DateTime

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

open class MainActivity : BaseActivity(), NavHost, ForceUpdateChecker.OnUpdateNeededListener {

    companion object {
        /**
         * Lives in the companion object, so one value is shared by every instance of this activity
         * in the process.
         */
        var REFRESH_REQUIRED = false
    }

    /**
     * Holds only the most recent join or unjoin request, because each call overwrites it, so
     * onDestroy can unsubscribe just that latest one.
     */
    private var subscription: Subscription? = null
    private var fcmSubscription: Subscription? = null
    private var userPipelineSubscription: Subscription? = null

    private var initialLoad: Boolean? = true

    /**
     * May still be unset when the activity is destroyed, which is why onDestroy checks
     * isInitialized first; reading an unset lateinit throws.
     */
    lateinit var contextPipelineSubscription: Subscription

    var toolbar: Toolbar? = null
        private set
    private var searchView: SearchView? = null
    private var onBackStackChangedListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Request code for the switcher opened from the toolbar; onActivityResult matches it to
     * re-tint the bottom bar from the stored brand colour.
     */
    private val SWITCH_COMMUNITY_RESULT = 234

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // Must run before the bottom nav is built, because removeDisabledTabs reads
        // currentCommunity, which this step may fill in from the user's first community.
        setupInitialContext()

        setupToolbarAndBottomNav()

        ForceUpdateChecker.with(this).onUpdateNeeded(this).check()
        // Shortcut APIs exist from API 25 (N_MR1), matching the @RequiresApi on
        // setupDynamicAppShortcuts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            setupDynamicAppShortcuts()
        }
        listenToUserPipeline()
        // The token arrives asynchronously, so the user and campus it is sent with are read when
        // the fetch completes, not when it starts.
        setupFirebase()
        checkForDeepLinks()
        checkForMembershipAgreement()
    }

    fun setupInitialContext() {
        val activeUser = currentUser
        val activeCampus = currentCampus
        val activeCommunity = currentCommunity

        // Three cases, tested in order: no user goes to login and finishes; no community picks the
        // first community and opens the switcher; no campus picks a campus and opens the switcher.
        // When all three are set nothing happens, and checkNull also treats the text "null" or ""
        // as missing.
        if (checkNull(activeUser)) {
            // Show broken state
            Timber.e("Should not have gotten here. Were on home and theres no current activeUser set. ")
            val intent = Intent(this@MainActivity, LoginActivity::class.java)
            startActivity(intent)
            finish()
        } else if (checkNull(activeCommunity)) {
            // The non-null assertion holds because the first branch already caught a null user; a
            // user with zero communities is sent back to login and this activity finishes.
            if (activeUser!!.communities.size == 0) {
                Timber.e("User " + activeUser.id + "doesn't have any communities... Shit!?!")
                val intent = Intent(this@MainActivity, LoginActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                // Takes the first community and its first campus; a first community with no
                // campuses leaves no campus, and the switcher shows an empty list.
                currentCommunity = activeUser.communities[0]
                currentCampus = activeUser.communities[0].campuses.firstOrNull()

                val intent = Intent(this@MainActivity, SwitcherActivity::class.java)
                // Only switch communities if there's more than one
                if (activeUser.communities.size == 1) {
                    intent.putExtra(SWITCHING_COMMUNITIES, false)
                } else if (activeUser.communities.size > 1) {
                    intent.putExtra(SWITCHING_COMMUNITIES, true)
                    currentCommunity = activeUser.communities[0]
                    currentCampus = activeUser.communities[0].campuses.firstOrNull()
                }

                startActivity(intent)
            }
        } else if (checkNull(activeCampus)) {
            // Go to community switcher with set community
            if (activeCommunity!!.campuses != null && activeCommunity.campuses.size > 0) {
                currentCampus = activeCommunity.campuses[0]
            }

            val intent = Intent(this@MainActivity, SwitcherActivity::class.java)
            intent.putExtra(SWITCHING_COMMUNITIES, false)
            startActivity(intent)
        }
    }

    fun checkForDeepLinks() {
        val currentRoute = coworksPreferences.deepLinkRoute
        // Clears the stored route before acting on it, so each deep link is handled once, even if
        // the activity is created again.
        coworksPreferences.deepLinkRoute = null

        // Navigate to the given deep link fragment, if any
        if (currentRoute != null && currentRoute != "") {
            // Only the profile-edit route navigates; the payment-source route and any unknown
            // route do nothing. The action id is resolved against the current destination, so this
            // relies on the events screen being current at that point.
            when (currentRoute) {
                "/profile/edit" -> navController.navigate(R.id.action_eventsFragment_to_editProfileBaseFragment)
                "/account/add-company-payment-source" -> {

                }
            }
        }
    }

    fun checkForMembershipAgreement() {
        val activeUser = currentUser
        val activeCommunity = currentCommunity
        var agreementNeedsReview: Boolean
        val userMembershipSignedAt = activeUser?.profilePreferences?.member?.membershipAgreementSignedAt
        val communityAgreementLink = activeCommunity?.communityPreference?.membershipAgreementUrl
        var communityAgreementUpdatedAt: String?
        agreementNeedsReview = false

        // Check that the link even exists
        notNullOrEmpty(communityAgreementLink) {
            // Determine if a new agreement exists and has been updated
            communityAgreementUpdatedAt = activeCommunity?.communityPreference?.membershipAgreementUpdatedAt
            communityAgreementUpdatedAt?.let {
                communityAgreementUpdatedDate ->
                if (userMembershipSignedAt != null && userMembershipSignedAt != "") {
                    // Both strings go through Joda's DateTime(Object) constructor, which throws
                    // IllegalArgumentException on text it cannot parse as ISO 8601.
                    val newAgreementCheck = DateTime(communityAgreementUpdatedDate).isAfter(DateTime(userMembershipSignedAt))
                    if (newAgreementCheck) {
                        agreementNeedsReview = true
                    }
                } else {
                    agreementNeedsReview = true
                }
            }
        }

        if (!agreementNeedsReview ) {
            return
        } else {
            Timber.i("SHOW")
            val intent = Intent(this, MembershipAgreementActivity::class.java)
            startActivity(intent)
        }
    }

    fun checkNull(obj: Any?): Boolean {
        // Compares by equality, so only null, the exact string "null" and the empty string count
        // as missing; any other value, including non-string objects, is false.
        return if (obj == null || obj == "null" || obj == "") {
            true
        } else {
            false
        }
    }

    // Using the title because I have no idea how to do this with resource ids
    private fun shouldNavigateFromEvents(bottomNavigationView: BottomNavigationView) {
        // The match is on exact title text, and it runs after removeDisabledTabs, so removed tabs
        // are not counted. Only when no remaining item is titled "Community" does it pop
        // directoryBaseFragment, inclusive, and navigate to it again.
        var shouldPop = false
        for (i in 0 until bottomNavigationView.menu.size()) {
            val menuItem = bottomNavigationView.menu.getItem(i)
            if (menuItem.title == "Community") {
                shouldPop = true
                break
            }
        }

        if (!shouldPop) {
            navController.popBackStack(R.id.directoryBaseFragment, true)
            navController.navigate(R.id.directoryBaseFragment)
        }
    }

    fun setupToolbarAndBottomNav() {
        toolbar = findViewById(R.id.my_toolbar)

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)

        // Tabs are removed before NavigationUI is wired, so the navigation controller only ever
        // sees the items left for this community.
        removeDisabledTabs(bottomNavigationView)

        shouldNavigateFromEvents(bottomNavigationView)

        brandBottomNav(bottomNavigationView)

        // setupActionBarWithNavController needs an action bar, so the toolbar is installed first.
        setSupportActionBar(toolbar)

        // Wire the bottom nav and action bar to the nav graph after rebranding
        val navController = navController
        NavigationUI.setupWithNavController(bottomNavigationView, navController)
        NavigationUI.setupActionBarWithNavController(this, navController)
        initialLoad = false

        // Registered after wiring, so it receives every later destination change together with the
        // bar and its menu.
        navController.addOnDestinationChangedListener(
            DopeBottomNavigationBarOnNavigatedListener(this, bottomNavigationView, bottomNavigationView.menu)
        )

        // Navigate up OR show the community switcher when on a top-level tab
        toolbar?.setNavigationOnClickListener {
            // If the current destination matches any tab item, the toolbar button opens the
            // community switcher for a result; on any deeper destination it navigates up.
            var showUp = false
            for (i in 0 until bottomNavigationView.menu.size()) {
                val currentBackStackEntry = navController.currentDestination
                val menuItem = bottomNavigationView.menu.getItem(i)
                if (currentBackStackEntry!!.id == menuItem.itemId) {
                    showUp = true
                    break
                }
            }

            if (!showUp) {
                navController.navigateUp()
            } else {
                val intent = Intent(this@MainActivity, SwitcherActivity::class.java)
                val bundle = Bundle()
                bundle.putBoolean(SWITCHING_COMMUNITIES, true)
                intent.putExtras(bundle)
                startActivityForResult(intent, SWITCH_COMMUNITY_RESULT)
            }
        }
    }

    private fun brandBottomNav(bottomNavigationView: BottomNavigationView) {
        // State lists are matched in order and the first match wins: a checked item gets the
        // stored brand colour, and the empty set catches every other item as black. Putting the
        // empty set first would colour every item black.
        val colorStates = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors = intArrayOf(coworksPreferences.colorPrimaryInt, ContextCompat.getColor(this, R.color.black))
        val csl = ColorStateList(colorStates, colors)
        bottomNavigationView.itemIconTintList = csl
        bottomNavigationView.itemTextColor = csl
    }

    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun setupDynamicAppShortcuts() {
        val shortcutManager = getSystemService(ShortcutManager::class.java)
        val unlockShortcut = ShortcutInfo.Builder(this, "shortcut_kisi")
            .setShortLabel("Unlock")
            .setLongLabel("Unlock with Kisi!")
            .setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher))
            .setIntent(
                Intent(this, KisiActivity::class.java)
                    .setAction("LOCATION_SHORTCUT")
            )
            .build()
        // Assigning dynamicShortcuts replaces the whole dynamic set, so creating the activity
        // again leaves the single fixed-id unlock shortcut instead of adding another.
        shortcutManager.dynamicShortcuts = listOf(unlockShortcut)
    }

    private fun removeDisabledTabs(bottomNavigationView: BottomNavigationView) {
        // With no community or no preference object, no tab is removed.
        val currentCommunityPreference = currentCommunity?.communityPreference

        currentCommunityPreference?.let {
                communityPreference ->

            if (!communityPreference.isEventsEnabled) {
                bottomNavigationView.menu.removeItem(R.id.eventsFragment)
            }
            if (!communityPreference.isDirectoryEnabled) {
                bottomNavigationView.menu.removeItem(R.id.directoryBaseFragment)
            }
            if (!communityPreference.isBookingsEnabled) {
                bottomNavigationView.menu.removeItem(R.id.bookingsFragment)
            }
            if (!communityPreference.isResourcesEnabled) {
                bottomNavigationView.menu.removeItem(R.id.resourceCategories)
            }
        }
    }

    fun clearMenu() {
        // Clears the toolbar's options menu and does nothing if the toolbar was never found.
        val toolbar = this.toolbar
        if (toolbar != null) {
            if (toolbar.menu != null) {
                toolbar.menu.clear()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-tints whatever the result code, so a cancelled switch still rereads the stored
        // colour.
        if (requestCode == SWITCH_COMMUNITY_RESULT) {
            val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
            bottomNavigationView?.let {
                brandBottomNav(bottomNavigationView)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Don't leak the back stack listener
        if (supportFragmentManager != null && onBackStackChangedListener != null) {
            supportFragmentManager.removeOnBackStackChangedListener(onBackStackChangedListener!!)
            onBackStackChangedListener = null
        }

        // contextPipelineSubscription is lateinit and may never have been set, so it is checked
        // before being touched.
        if (::contextPipelineSubscription.isInitialized) {
            notNull(contextPipelineSubscription) {
                it.unsubscribe()
            }
        }

        notNull(userPipelineSubscription) {
            it.unsubscribe()
        }
        subscription?.unsubscribe()
        fcmSubscription?.unsubscribe()
    }

    fun logout() {
        initializeLogout()
    }

    /**
     * Looks up the controller on each call from the host fragment's view, so it works only after
     * setContentView has inflated R.id.my_nav_host_fragment.
     */
    override fun getNavController(): NavController =
        Navigation.findNavController(this, R.id.my_nav_host_fragment)

    override fun onSupportNavigateUp(): Boolean {
        // An expanded search view is collapsed before going up.
        if (searchView?.isIconified == false) {
            searchView!!.isIconified = true
        }
        navController.navigateUp()
        return true
    }

    override fun onBackPressed() {
        // On the events destination back is swallowed. Everywhere else it navigates up, and since
        // super is not called, this method never finishes the activity by default.
        when (navController.currentDestination!!.id) {
            R.id.eventsFragment -> {
            }
            else -> navController.navigateUp()
        }
    }


    fun joinEvent(booking: Booking?, listener: (Booking?) -> Unit) {
        val activeUser = currentUser

        // The request runs on the io scheduler and reports on the main thread. The listener gets
        // the returned event on success and null on error, and is not called for a null response.
        // A booking with a null id throws at the !! below.
        if (booking != null && activeUser != null) {
            val eventId = booking.id!!
            val userId = activeUser.id
            subscription = realApiService.joinEvent(eventId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GetEventResponse>() {
                    override fun onCompleted() {
                        Timber.i("getApiEvents onCompleted called")
                    }

                    override fun onError(e: Throwable) {
                        listener.invoke(null)
                        Timber.e(e)
                        Toast.makeText(applicationContext, "Failed to join event.", Toast.LENGTH_SHORT).show()
                    }

                    override fun onNext(eventResponse: GetEventResponse?) {
                        Timber.i("getApiEvents: onNext: called")
                        if (eventResponse != null) {
                            listener.invoke(eventResponse.event)
                            Timber.i("Results [Events] ", eventResponse.event.toString())
                        } else {
                            Timber.i("Results", "The list was null!")
                        }
                    }
                })
        } else {
            Toast.makeText(this, "Failed to join event.", Toast.LENGTH_SHORT).show()
        }
    }

    fun unjoinEvent(booking: Booking?, listener: (Booking?) -> Unit) {
        val activeUser = currentUser

        // Works like joinEvent, but an error only logs and passes null to the listener, with no
        // toast.
        if (booking != null && activeUser != null) {
            val eventId = booking.id!!
            val userId = activeUser.id
            subscription = realApiService.unjoinEvent(eventId, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GetEventResponse>() {
                    override fun onCompleted() {
                        Timber.i("getApiEvents onCompleted called")
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        listener.invoke(null)
                    }

                    override fun onNext(eventResponse: GetEventResponse?) {
                        Timber.i("getApiEvents: onNext: called")
                        if (eventResponse != null) {
                            listener.invoke(eventResponse.event)
                            Timber.i("Results [Events] ", eventResponse.event.toString())
                        } else {
                            Timber.i("Results", "The list was null!")
                        }
                    }
                })
        } else {
            Toast.makeText(this, "Failed to unjoin event.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Returns true for every item, so each item counts as handled here; only the home button
        // does anything, navigating up.
        if (id == android.R.id.home) {
            navController.navigateUp()
        }

        return true
    }

    override fun onUpdateNeeded(updateUrl: String) {
        // Not cancelable and with only a positive button, so back or an outside tap cannot dismiss
        // it; tapping Update dismisses it and opens the given URL.
        val dialog = AlertDialog.Builder(this)
            .setTitle("New version available")
            .setMessage("Please, update the app to the newest version. We promise this is a critical update!")
            .setCancelable(false)
            .setPositiveButton("Update") { _: DialogInterface, _: Int ->
                redirectStore(
                    updateUrl
                )
            }
            .create()
        dialog.show()
    }

    private fun redirectStore(updateUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))
        // Starts the viewer in a new task rather than on this activity's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun listenToUserPipeline() {
        // No schedulers are set, so these callbacks run on whatever thread the user pipeline emits
        // on. A non-null user replaces currentUser; null opens login without finishing this
        // activity.
        userPipelineSubscription = userPipeline.listenForUser()
            .subscribe(object : Subscriber<UserThicck?>() {
                override fun onCompleted() {
                    Timber.i("onCompleted called")
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                }

                override fun onNext(activeUser: UserThicck?) {
                    if (activeUser != null) {
                        currentUser = activeUser
                    } else {
                        val intent = Intent(this@MainActivity, LoginActivity::class.java)
                        startActivity(intent)
                    }
                }
            })
    }

    fun launchSnackBar(message: String, listener: View.OnClickListener?, actionText: String?) {
        // Both paths anchor on the root LinearLayout; an action button is added only when a
        // listener is given, and it forwards the tapped view.
        if (listener != null) {
            Snackbar.make(
                findViewById<LinearLayout>(R.id.activity_main)!!,
                message,
                Snackbar.LENGTH_LONG
            ).setAction(actionText) { view -> listener.onClick(view) }.show()
        } else {
            Snackbar.make(findViewById<LinearLayout>(R.id.activity_main)!!, message, Snackbar.LENGTH_LONG).show()
        }
    }

    fun updateTitle(title: String) {
        // Looks up the toolbar again by id instead of using the field, and does nothing if the
        // view is missing.
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
        toolbar?.let {
            toolbar.title = title
        }
    }

    fun showNavBar(visible: Boolean) {
        // GONE removes the bar from layout, so the content takes its space, unlike INVISIBLE.
        if (visible) {
            val navBar = findViewById<CustomBottomNavigationView>(R.id.bottom_navigation)
            navBar!!.visibility = View.VISIBLE
        } else {
            val navBar = findViewById<CustomBottomNavigationView>(R.id.bottom_navigation)
            navBar!!.visibility = View.GONE
        }
    }

    private fun setupFirebase() {
        // [START retrieve_current_token]
        var firebaseMessaging = FirebaseMessaging.getInstance()
        // On failure the exception is logged and nothing is stored or sent.
        firebaseMessaging.token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Timber.e("Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            // The token is both stored and sent only when a user and campus are set at completion
            // time; otherwise it is only logged.
            if (currentUser != null && currentCampus != null) {
                coworksPreferences.currentFirebaseIdToken = token
                sendTokenToServer(token, currentUser!!.id, currentCampus!!.id)
            }
            Timber.d("Got a Firebase Token", token)
        })
        // [END retrieve_current_token]
    }

    private fun sendTokenToServer(token: String, userId: Int, campusId: Int) {
        Timber.i("firebase updateDeviceId: %s", token)
        // Runs on a new thread and reports on the main thread; on a response, the server's
        // deviceId is copied onto the in-memory current user.
        fcmSubscription = realApiService.updateDeviceId(userId, campusId, token)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<UserResponse?>() {
                override fun onCompleted() {
                    Timber.i("updateDeviceId onCompleted called")
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                }

                override fun onNext(response: UserResponse?) {
                    Timber.i("updateDeviceId: onNext: called")
                    if (response != null) {
                        currentUser?.deviceId = response.user.deviceId
                    } else {
                        Timber.i("Results", "The list was null!")
                    }
                }
            })
    }

    /**
     * Pointer capture changes are ignored, since the override is empty.
     */
    override fun onPointerCaptureChanged(hasCapture: Boolean) {}
}
