/*
 * Shows a membership agreement screen that can't be left with the back key, and options items are
 * consumed without action. The header photo comes from the current community, falling back to the
 * campus photo. The read button opens WebviewActivity with the community's agreement link. Confirm
 * works only once the checkbox is checked: agreeToTerms stamps the signing time onto the user's
 * profile preferences and sends them to the API, and the screen finishes when a response arrives.
 * The request's Subscription is kept in a field so onDestroy can cancel it.
 */
package com.cytetor.coworks.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.CampusesItem
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem
import com.cytetor.coworks.data.models.api.coworks.UserResponse
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.loadUrl
import com.cytetor.coworks.util.toast
import com.mikhaellopez.circularimageview.CircularImageView
import org.joda.time.DateTime
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class MembershipAgreementActivity : BaseActivity() {

    /**
     * toolbar variable
     */
    var toolbar: Toolbar? = null

    /**
     * Follows the CheckBox on each click, so it starts false and the confirm button is gated until
     * the box is checked.
     */
    var checked: Boolean = false

    /**
     * Set by agreeToTerms so onDestroy can unsubscribe; each confirm replaces it with the newest
     * request.
     */
    private var subscription: Subscription? = null

    /*
    Overrides
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // main init
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_membership_agreement)


    // The community photo wins, and the campus photo is tried only when the community has none, so
    // the shared view is loaded at most once.
    var communityPhotoSet = false
    var currentCommunity: CommunitiesItem? = getCurrentCommunity()
    var currentCampus: CampusesItem? = getCurrentCampus()

    // Set data in view
    if (currentCommunity?.communityPhoto?.smallFileUrl != null) {
        findViewById<CircularImageView>(R.id.communityPhoto)?.loadUrl(currentCommunity?.communityPhoto?.smallFileUrl!!)
        communityPhotoSet = true
    }
    if (!communityPhotoSet) {
        if (currentCampus?.campusPhoto?.smallFileUrl != null) {
            findViewById<CircularImageView>(R.id.communityPhoto)?.loadUrl(currentCampus?.campusPhoto?.smallFileUrl!!)
        }
    }

    // apply returns the button, so the click listener attaches to the recolored view; a missing
    // view skips both.
    findViewById<Button>(R.id.read_button)?.apply {
        backgroundGradientRecolor(this, getCoworksPreferences().colorPrimaryInt)
        } ?.setOnClickListener {
            // open web activity
            var mIntent: Intent = Intent(this@MembershipAgreementActivity, WebviewActivity::class.java)
            // "URL" is the key WebviewActivity reads; a null link there leads to its load-failure
            // toast instead of a page.
            mIntent.putExtra("URL", currentCommunity?.communityPreference?.membershipAgreementUrl)
            startActivity(mIntent)

        }

        findViewById<Button>(R.id.confirm_button)?.apply {
            backgroundGradientRecolor(this, getCoworksPreferences().colorPrimaryInt)

        }


        findViewById<CheckBox>(R.id.checkBox)?.setOnClickListener {
            checked = (it as CheckBox).isChecked
            
            // Only dims the button; it stays clickable, and its own handler shows the toast when
            // unchecked.
            findViewById<Button>(R.id.confirm_button)?.alpha = if(checked) 1f else .5f

            Timber.i("clicked!! " + checked)
        }



        findViewById<Button>(R.id.confirm_button)?.setOnClickListener {
            if(checked){
                // update user object
                // update backend
                agreeToTerms()
                Timber.i("cconfirmeddds!! " + checked)
            }else{
                applicationContext?.toast("You must agree to the terms to continue")
                // show toast
            }

        }


        findViewById<TextView>(R.id.logout_text)?.setOnClickListener {
            initializeLogout()
        }

    }

    fun agreeToTerms(){
        var currentUser: UserThicck? = getCurrentUser()
        var currentCommunity: CommunitiesItem? = getCurrentCommunity()
        var currentCampus: CampusesItem? = getCurrentCampus()
        // The time is set on the user object before the null checks below; Joda's toString gives
        // ISO-8601 with the local offset.
        currentUser?.profilePreferences?.member?.membershipAgreementSignedAt = DateTime().toString()


        if(currentUser != null && currentCommunity != null && currentCampus != null){
            // The whole profilePreferences object is sent as JSON, not just the new field; the
            // call runs on the io scheduler and its callbacks on the main thread.
            subscription = getRealApiService().updateUserProfilePreferences(currentUser.id, currentCommunity.id, currentCampus.id, getGson().toJson(currentUser.profilePreferences))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Subscriber<UserResponse>() {
                    override fun onCompleted() {
                        Timber.i("getApiEvents onCompleted called")
                    }

                    // The activity stays open so the user can confirm again.
                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        applicationContext?.toast("Failed to accept terms!")
                    }

                    // The screen closes on the first response; onCompleted only logs.
                    override fun onNext(userResponse: UserResponse) {
                        Timber.i("getApiEvents: onNext: called")
                        finish()
                    }

                });



        }else{
            // Reached when any of user, community or campus is missing, so no request is sent.
            applicationContext?.toast("Failed to accept terms!")
        }


    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops callbacks after destroy, so a late response can't call finish on a destroyed
        // activity.
        subscription?.unsubscribe()
    }

    /**
     * Prohibit back press
     */
    override fun onBackPressed() {
        // nop
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return true
    }


}
