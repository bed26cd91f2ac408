/*
 * Decides where the app goes at launch: it opens a Branch session, may fetch a public community to
 * store its branding, then checks the stored auth token and validates it with the server. From
 * there it routes to the login screen, a switcher or MainActivity. The Branch callback and
 * getPublicCommunity both lead into enterAuth, which runs the check once per start because onStart
 * resets the waitForBranch and authInitializing flags. refreshToken sets the current user, then
 * setCurrentContext checks the stored community and campus against that user. shouldContinueHome
 * is raised before that check and cleared by any switcher or logout, so home opens only when
 * nothing redirected.
 */
package com.cytetor.coworks.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.AuthObject
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem
import com.cytetor.coworks.data.models.api.coworks.GetCommunityResponse
import com.cytetor.coworks.data.models.api.coworks.GetTeamResponse
import com.cytetor.coworks.data.models.api.coworks.UserResponse
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.data.models.api.coworks.ValidateTokenResponse
import com.cytetor.coworks.util.changeColor
import com.cytetor.coworks.util.notNull
import com.cytetor.coworks.util.notNullOrEmpty
import com.cytetor.coworks.util.toastLong
import com.cytetor.coworks.util.services.CrashAnalyticsUtil
import io.branch.referral.Branch
import retrofit2.Response
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * The Splash Activity is the Main Entry point into the App
 * It is responsible for redirecting users to the right parts of the app depending on the state of their account
 * These are the states that must be determined
 *      1. Is there a stored token that is still valid? If not, send them to the login screen
 *      2. Update the Current User from the token validation response
 *      3. Do they have a current community and campus? If not, send them to the switcher
 *      4. If the token was successfully validated, send them to MainActivity
 *
 *
 * Note: This project uses Branch.io.
 * On initFinished the params (like deep links) are checked before flow is mapped out.
 *
 */
class SplashActivity : BaseActivity() {
    /**
     * Raised by refreshToken just before setCurrentContext and cleared by the switchers, logout
     * and failed validation; it is read right after setCurrentContext to decide whether
     * MainActivity opens.
     */
    private var shouldContinueHome: Boolean = false
    /**
     * Starts true and is cleared on a 401, a 422 or a token with a null part. refreshToken goes
     * straight to login while it is false, and onStart does not raise it again.
     */
    private var isAuthorized: Boolean = true
    /**
     * Shared by getPublicCommunity and sendTokenToServer, so it holds only the latest of their
     * calls, and that is the one onDestroy unsubscribes.
     */
    private lateinit var subscription: Subscription
    private lateinit var loginSubscription: Subscription
    private lateinit var getMyTeamSubscription: Subscription
    /**
     * Set once enterAuth starts the auth check and reset in onStart, so each start runs the check
     * at most once even though several callbacks call enterAuth.
     */
    private var authInitializing: Boolean = false
    private var seconds: Int = 0
    /**
     * Only stopTimer touches it, and it acts only if the property was assigned.
     */
    private lateinit var timerSubscription : Subscription
    /**
     * True while a public community fetch is pending; enterAuth does nothing while it is set.
     */
    internal var waitForBranch : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupBranding()

        setContentView(R.layout.activity_splash)

        // Colors and app name come from coworksPreferences, so branding stored by an earlier
        // community fetch shows here; it needs the inflated layout, so it follows setContentView.
        brandSplashPage()
    }

    internal fun enterAuth() {
        Timber.d("Attempting to enterAuth. waitForBranch: %s, authInitializing: %s",waitForBranch,authInitializing)
        // While a public community fetch is pending, auth is deferred. getPublicCommunity calls
        // back here from both onNext and onError, so the flow resumes either way. Auth runs once
        // per start, so a fetch that ends after it has begun does not start it again.
        if (!waitForBranch && !authInitializing) {
            authInitializing = true
            if (checkForAuth()) {
                Timber.d("Got past local storage autht check. Proceeding to validate token.")
                // The current context is set up from the validated user once validation answers.
                refreshToken()
                // stopTimer only unsubscribes a timer that was assigned; it does not cancel the
                // validation call that was just started.
                stopTimer()
            } else {
                // A missing or unusable stored token goes straight to login without a network
                // call.
                startLoginScreen()
            }

        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes the next onStart hand the new launch data, such as a
        // deep link, to Branch instead of the data from the first launch.
        this.intent = intent
    }

    override fun onStart() {
        super.onStart()
        // Both flags are reset so every start, including a return from a later screen, runs the
        // Branch and auth sequence again.
        waitForBranch = false
        authInitializing = false
        val branch = Branch.getInstance()
        // The listener runs once Branch has handled intent.data, and every path through it ends in
        // at least one enterAuth call.
        branch.initSession(Branch.BranchReferralInitListener { referringParams, error ->
            Timber.d("Branch inititalized & checking for a link & some params")
            if (error == null) {
                Timber.i("BRANCH SDK params -> %s", referringParams.toString())
                val communityPayload = referringParams.optString("community_id", "")
                if (communityPayload != "") {
                    Timber.d("Found a community id in branch.")
                    // Example: community_id "12" starts getPublicCommunity(12), and the enterAuth
                    // call just below then does nothing until that fetch calls back.
                    waitForBranch = true
                    getPublicCommunity(communityPayload.toInt())
                }

                // A route clears waitForBranch, so auth starts at once even if a community fetch
                // was started above.
                val routePayload : String? = referringParams.optString("route",null)
                if (routePayload != "" && routePayload != null){
                    Timber.d("Found a route path in branch.")
                    waitForBranch = false
                    coworksPreferences.deepLinkRoute = routePayload
                    enterAuth()
                }else{
                    enterAuth()
                }
            } else {
                waitForBranch = false
                enterAuth()
                Timber.e(error.message)
            }
            // The white-label id resource is the fallback community when the link named none, and
            // a value of 0 or below skips it. Auth has already begun by this point, so this fetch
            // only stores the icon and branding, and its enterAuth call is skipped.
            val backUpId = getString(R.string.white_label_community_id)
            if (!waitForBranch && backUpId != null && backUpId != "" && backUpId.toInt() > 0) {
                getPublicCommunity(backUpId.toInt())
            }
        }, this.intent.data, this)
    }


    /**
     * Fetches a community's public data, switches the app icon and stores its branding when it
     * qualifies as white-label; onNext and onError both resume auth afterwards.
     */
    private fun getPublicCommunity(communityId: Int) {
        // Set here as well so the fallback fetch also counts as pending; both callbacks clear it
        // and call enterAuth.
        waitForBranch  = true
        subscription = realApiService.getPublicCommunity(communityId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GetCommunityResponse>() {
                    override fun onCompleted() {
                        //Completed
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        waitForBranch = false
                        enterAuth()
                    }

                    override fun onNext(getCommunityResponse: GetCommunityResponse?) {
                        val pref = getCommunityResponse?.community?.communityPreference
                        Timber.i("Retrieved community pref -> %s", "" + pref)

                        // The app icon is switched for every fetched community, before the
                        // white-label check below.
                        setupAppIcon(packageName, getCommunityResponse!!.community!!.id.toString())

                        // Branding applies only when the community is the configured white-label
                        // one, or when the resource is 0 and the community marks itself
                        // white-labeled, since && binds tighter than ||. Example: resource 0 and
                        // community 7 with isWhitelabeled set applies; resource 5 and community 7
                        // does not.
                        getCommunityResponse.community?.communityPreference?.notNullOrEmpty {
                            prefs ->
                            if (getCommunityResponse.community!!.id ==
                                    resources.getString(R.string.white_label_community_id).toInt()
                                    || resources.getString(R.string.white_label_community_id).toInt() == 0 &&
                                    getCommunityResponse.community!!.communityPreference!!.isWhitelabeled) {
                                Timber.i("Setting the preferences from api.")
                                //Set the preferences here
                                prefs.brandingPrimaryColor.notNullOrEmpty {
                                    coworksPreferences.colorPrimary = it
                                    Timber.i("Setting the brandingPrimaryColor from api.")
                                }
                                prefs.brandingSecondaryColor.notNullOrEmpty {
                                    coworksPreferences.colorSecondary = it
                                    Timber.i("Setting the brandingSecondaryColor from api.")
                                }
                                prefs.brandingLoginBackgroundImageUrl.notNullOrEmpty {
                                    coworksPreferences.loginBackground = it
                                    Timber.i("Setting the brandingLoginBackgroundImageUrl from api.")
                                }
                                prefs.brandingResourcesHeaderImageUrl.notNullOrEmpty {
                                    coworksPreferences.resourceHeader = it
                                    Timber.i("Setting the brandingResourcesHeaderImageUrl from api.")
                                }
                                prefs.brandingAppName.notNullOrEmpty {
                                    coworksPreferences.appName = it
                                    Timber.i("Setting the brandingAppName from api.")
                                }
                                prefs.brandingLoginTagline.notNullOrEmpty {
                                    coworksPreferences.loginTagline = it
                                    Timber.i("Setting the brandingLoginTagline from api.")
                                }
                            }
                        }
                        // Clearing the flag before enterAuth lets a deferred auth check run; if
                        // auth already began, authInitializing makes the call do nothing.
                        waitForBranch = false
                        enterAuth()

                    }
                })
    }

    internal fun startHome() {
        val i = Intent(this@SplashActivity, MainActivity::class.java)
        startActivity(i)
    }

    internal fun startLoginScreen() {
        // All auth and context state is cleared first, so the login screen starts with no user,
        // token, community or campus.
        serviceInterceptor.setAuthObject(null)
        currentUser = null
        saveAuthToken(null)
        currentCommunity = null
        currentCampus = null

        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
    }

    private fun brandSplashPage() {
        findViewById<TextView>(R.id.login_app_name)?.setTextColor(coworksPreferences.colorPrimaryInt)
        findViewById<TextView>(R.id.login_app_name)?.text = coworksPreferences.appName
        val progressBar = findViewById<ProgressBar>(R.id.progressBar2)
        progressBar.changeColor(coworksPreferences.colorPrimaryInt)

    }

    /**
     * Returns true only when the stored token string parses to an AuthObject whose token, client
     * and uid are not the text null. On success it also saves that object and hands it to
     * serviceInterceptor.
     */
    private fun checkForAuth(): Boolean {

        //Check local for token.
        var storedToken = coworksPreferences.currentToken

        //If there was no token saved, send user to login screen
        if (storedToken.equals("null", ignoreCase = true) ||
                storedToken == null ||
                storedToken == "" ||
                storedToken == "{}"
                ) {
            return false
        } else {
            //If they had a token, check for validity
            val tempAuthObject = gson.fromJson(storedToken, AuthObject::class.java)
            return if (tempAuthObject == null) {
                false
            } else {
                // Fields that are truly null do not match the text null and so pass this check;
                // refreshToken tests the current token's parts for null before calling the server.
                if (
                        tempAuthObject.token.equals("null", ignoreCase = true) ||
                        tempAuthObject.client.equals("null", ignoreCase = true) ||
                        tempAuthObject.uid.equals("null", ignoreCase = true)) {
                    Timber.i("No Auth Token present in the checkForAuth() method of splash Activity.")
                    false
                } else {
                    saveAuthToken(tempAuthObject)
                    serviceInterceptor.setAuthObject(tempAuthObject)
                    true
                }
            }

        }
    }

    /**
     * Checks the stored community and campus against the freshly validated user; any path here
     * that opens a switcher or logs out clears shouldContinueHome.
     */
    private fun setCurrentContext(currentUser: UserThicck?) {

        // The team is requested for the community stored before this check, and nothing waits for
        // the answer, so home may open before currentTeam is set.
        setupCurrentTeam(currentCommunity)
        //Check if there is a valid current user
        if (currentUser != null) {
            //Check if their is a valid current community
            if (currentCommunity != null) {
                // If it is valid, we need to make sure that the communities from their profile include this one.
                // If it is not inside their usercommunities, we send them to the community switcher
                var communityReset = false
                // Example: a user in communities 3 and 8 with stored community 8 matches at index
                // 1, so the user's copy replaces the stored one and the campus is checked next. A
                // stored 5 matches nothing and opens the community switcher.
                for (i in 0 until currentUser.communities.size) {
                    if (currentUser.communities[i].id == currentCommunity!!.id) {

                        currentCommunity = currentUser.communities[i]
                        setupBranding()
                        setupCurrentCampus(currentUser, currentCommunity!!)
                        communityReset = true;
                        break
                    }
                }
                if (!communityReset)
                    startCommunitySwitcher(currentUser)
            } else {
                // If there is not a current community, pick one from the user's communities
                if (currentUser.communities != null) {
                    if (currentUser.communities.size == 0) {
                        // With no communities there is nothing to pick, so the user is told and
                        // logged out, which also stops the home start.
                        Toast.makeText(applicationContext, "You don't belong to any communities. Contact support.", Toast.LENGTH_LONG).show()
                        logout()
                    } else if (currentUser.communities.size == 1) {
                        //They belong to one community, set the current context to that community

                        currentCommunity = currentUser.communities[0]
                        setupBranding()
                        setupCurrentCampus(currentUser, currentCommunity!!)
                    } else {
                        //They belong to multiple communities, send them to community picker to select
                        startCommunitySwitcher(currentUser)
                    }
                }
            }
        } else {
            // If there is not a valid current user, log them out
            logout()

        }

    }

    /**
     * Defaults to the first community of the user and opens the switcher to pick a community
     *
     * @param currentUser    The current user selected
     */
    private fun startCommunitySwitcher(currentUser: UserThicck) {
        // Clearing this stops refreshToken from opening MainActivity after setCurrentContext
        // returns; the switcher opens instead.
        shouldContinueHome = false
        val communityCollection: List<CommunitiesItem> = currentUser.communities

        // The first community is stored as a default and branding is reapplied for it before the
        // picker opens; an empty list leaves currentCommunity as it was.
        if (communityCollection.size > 0) {
            //default to the first community
            currentCommunity = communityCollection[0]
            setupBranding()
        }

        val intent = Intent(this, SwitcherActivity::class.java) // Picker/Selector
        val b = Bundle()
        // The same extra is set to true here and to false in startCampusSwitcher.
        b.putBoolean(SWITCHING_COMMUNITIES, true)
        intent.putExtras(b)
        startActivity(intent)
    }

    private fun startCampusSwitcher(currentUser: UserThicck) {
        shouldContinueHome = false
        // The default campus is the first campus of the user's first community, whichever
        // community is current; with no communities or campuses, currentCampus is left as it was.
        if (currentUser.communities.size > 0) {
            if (currentUser.communities[0].campuses.size > 0)
                currentCampus = currentUser.communities[0].campuses[0]
        }
        val intent = Intent(this, SwitcherActivity::class.java) // Picker/Selector
        val b = Bundle()
        b.putBoolean(SWITCHING_COMMUNITIES, false)
        intent.putExtras(b)
        startActivity(intent)
    }

    private fun setupCurrentCampus(currentUser: UserThicck, currentCommunity: CommunitiesItem) {

        // A stored campus is kept only if its id is among this community's campuses, and the
        // matched copy then becomes the interceptor's active campus and community. Otherwise, or
        // when no campus is stored, the campus switcher opens, which also cancels the home start.
        if (currentCampus != null) {
            //make sure the stored campus belongs to this community
            var campusReset = false
            for (j in 0 until currentCommunity.campuses.size) {
                if (currentCampus?.id == currentCommunity.campuses[j].id) {
                    currentCampus = currentCommunity.campuses[j]
                    serviceInterceptor.activeCampus = currentCommunity.campuses[j]
                    serviceInterceptor.activeCommunity = currentCommunity
                    campusReset = true
                    break
                }
            }
            if (!campusReset) startCampusSwitcher(currentUser)
        } else {
            //no campus selected yet
            //choose the campus wanted
            startCampusSwitcher(currentUser)
        }
    }

    private fun setupCurrentTeam(currentCommunity: CommunitiesItem?) {
        // A community with no campuses, or no community at all, skips the team request.
        if (currentCommunity != null && currentCommunity?.campuses != null && currentCommunity?.campuses!!.size > 0)
            getMyTeam(currentCommunity?.id!!)
    }

    /**
     * Validates the stored token with the server and routes on the answer. A 200 sets the user,
     * saves the token and resolves the context; a 401, a 422, any other code, a null response or a
     * network error each end at the login screen. The server is not called if a token part is null
     * or isAuthorized is false.
     */
    fun refreshToken() {
        Timber.i("token_refresh")
        crashAnalyticsUtil.logBundleEvent("token_refresh", CrashAnalyticsUtil.LogBundleBuilder()
                .buildBundle())
        var currentTokenObject = currentToken
        val accessToken = currentTokenObject.token
        val client = currentTokenObject.client
        val uid = currentTokenObject.uid

        if (accessToken != null && client != null && uid != null && isAuthorized) {
            val loginObservable = realApiService.validateToken()
            loginSubscription = loginObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<Response<ValidateTokenResponse>>() {
                        override fun onCompleted() {
                            //Completed
                            Timber.d("refreshToken", "Login call completed successfully")

                        }

                        override fun onError(e: Throwable) {
                            //handle error
                            Timber.e(e)
                            Timber.d("loginerror", "The token was unable to refresh. %s", e.message)
                            startLoginScreen()
                        }

                        override fun onNext(loginResponse: Response<ValidateTokenResponse>?) {
                            Timber.d("refreshToken", "OnNextCalled: ")


                            if (loginResponse != null) {
                                //Test for valid Token
                                if (loginResponse.code() == 200) {
                                    //If this is successful, we need to set the authorization token
                                    val tempAuth = AuthObject(
                                            loginResponse.headers().get("uid"),
                                            loginResponse.headers().get("access-token"),
                                            loginResponse.headers().get("client")
                                    )

                                    // The interceptor receives the object captured before the
                                    // call, while saveAuthToken stores the one built from the uid,
                                    // access-token and client response headers.
                                    serviceInterceptor.authObject = currentTokenObject
                                    currentUser = loginResponse.body()!!.user
                                    saveAuthToken(tempAuth)

                                    isAuthorized = true
                                    shouldContinueHome = true
                                    // Home opens only when the context needs no switcher and the
                                    // user is not logged out.
                                    setCurrentContext(currentUser)
                                    if (shouldContinueHome) startHome()
                                } else if (loginResponse.code() == 401) {
                                    // If the token is invalid, go back to the login screen
                                    isAuthorized = false
                                    shouldContinueHome = false
                                    // clearAuthToken runs before startLoginScreen, which also
                                    // saves a null token.
                                    clearAuthToken()
                                    startLoginScreen()
                                } else if (loginResponse.code() == 422) {
                                    // If the account can't be used, go back to the login screen
                                    isAuthorized = false
                                    shouldContinueHome = false
                                    val context = applicationContext
                                    // A 422 error body is parsed as a ValidateTokenResponse to
                                    // read isInactive; a missing body or a false or absent flag
                                    // gets the generic message.
                                    if (gson.fromJson(loginResponse.errorBody()?.string(), ValidateTokenResponse::class.java)?.isInactive == true) {
                                        toastLong(context, "Your account has been deactivated. Please contact your community manager.")
                                    } else {
                                        toastLong(context, "There was a problem with your account. Please contact support.")
                                    }
                                    startLoginScreen()
                                } else {
                                    // Any other status, such as a 500, is logged and sent to
                                    // login.
                                    Timber.e("refreshToken failed, %s", loginResponse.toString())
                                    startLoginScreen()
                                }
                            } else {
                                Timber.i("refreshToken ", "was null")
                                val context = applicationContext
                                context?.let { toastLong(it, "There was a problem logging in. Please contact support.") }
                                startLoginScreen()
                            }

                        }
                    })

        } else {
            // Reached without a network call when a token part is null or an earlier answer
            // cleared isAuthorized.
            isAuthorized = false
            shouldContinueHome = false
            startLoginScreen()
        }
    }


    private fun getMyTeam(communityId: Int) {
        // Nothing is requested without a current user. The result only sets currentTeam and errors
        // are only logged, so the splash routing never waits on this call.
        currentUser.notNull { user ->
            val getMyTeamObservable = realApiService.getMyTeamInCommunity(user.id, communityId)
            getMyTeamSubscription = getMyTeamObservable.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<GetTeamResponse>() {
                        override fun onCompleted() {
                            Timber.i("getMyTeam onCompleted called")
                        }

                        override fun onError(e: Throwable) {
                            Timber.e(e)
                        }

                        override fun onNext(teamResponse: GetTeamResponse?) {
                            Timber.i("getMyTeam: onNext: called")
                            if (teamResponse != null) {
                                currentTeam = teamResponse.team
                            } else {
                                Timber.i("Results", "The list was null!")
                            }
                        }
                    })
        }

    }

    private fun setupFirebase() {
        val fcm = coworksPreferences.currentFirebaseIdToken
        // The empty-string prefix turns the stored id into a String, so a null id is sent as the
        // text null.
        sendTokenToServer("" + fcm)
    }

    private fun sendTokenToServer(firebaseId: String) {
        // The device id is sent only when notNullOrEmpty passes both the user and the campus; the
        // server's deviceId is then copied back onto the current user.
        currentUser.notNullOrEmpty { user ->
            currentCampus.notNullOrEmpty { campus ->
                val tokenObservable = realApiService.updateDeviceId(user.id, campus!!.id, firebaseId)
                subscription = tokenObservable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Subscriber<UserResponse>() {
                            override fun onCompleted() {
                                Timber.i("updateDeviceId onCompleted called")
                            }

                            override fun onError(e: Throwable) {
                                Timber.e(e)
                            }

                            override fun onNext(userResponse: UserResponse?) {
                                Timber.i("updateDeviceId: onNext: called")
                                if (userResponse != null) {
                                    currentUser?.let {
                                        it.deviceId = userResponse.user.deviceId
                                    }
                                } else {
                                    Timber.i("Results", "The list was null!")
                                }
                            }
                        })
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isInitialized guards each lateinit field, because reading one that was never assigned
        // would throw; a call still running is unsubscribed so its callbacks do not run after
        // destruction.
        if (this::subscription.isInitialized) {
            subscription.notNull { if (!it.isUnsubscribed) it.unsubscribe() }
        }
        if (this::loginSubscription.isInitialized) {
            loginSubscription.notNull { if (!it.isUnsubscribed) it.unsubscribe() }
        }
        if (this::getMyTeamSubscription.isInitialized) {
            getMyTeamSubscription.notNull { if (!it.isUnsubscribed) it.unsubscribe() }
        }
        stopTimer()
    }

    /**
     * Unsubscribes the timer only if it was ever assigned and is still subscribed.
     */
    fun stopTimer()
    {
        if (this::timerSubscription.isInitialized) {
            timerSubscription.notNull { if (!it.isUnsubscribed) it.unsubscribe() }
        }
    }

    fun logout() {
        // Clearing the flag first keeps a refreshToken answer that ends in logout from also
        // opening MainActivity.
        shouldContinueHome = false
        initializeLogout()
    }
}
