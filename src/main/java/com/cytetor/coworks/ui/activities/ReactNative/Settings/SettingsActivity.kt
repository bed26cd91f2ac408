package com.cytetor.coworks.ui.activities.ReactNative.Settings

import android.os.Bundle
import com.cytetor.coworks.R
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.util.toastLong
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Account settings, opened with a ROUTE extra. The route "PaymentSource" is the team's payment
 * card: it loads the team's Stripe customer, shows AddCardFragment in the app's navigation (so the
 * screen has its NavController, Snackbar anchor and MainActivity messages) and closes once the user
 * leaves that screen. Other routes have no screen in the app.
 */
class SettingsActivity : MainActivity() {

    private var customerSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getStringExtra("ROUTE") == "PaymentSource") {
            showPaymentSource()
        } else {
            finish()
        }
    }

    private fun showPaymentSource() {
        customerSubscription = realApiService.getStripeCustomer(currentTeam.stripeCustomerId, currentCommunity.stripeAccountId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                currentStripeCustomer = response.customer
                navController.navigate(R.id.addCardFragment)
                navController.addOnDestinationChangedListener { _, destination, _ ->
                    if (destination.id != R.id.addCardFragment) finish()
                }
            }, { e ->
                Timber.e(e)
                toastLong(this, "Looks like there was a problem loading billing. Please contact your manager.")
                finish()
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        customerSubscription?.unsubscribe()
    }
}
