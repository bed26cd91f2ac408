/*
 * Runs the Kisi door flow on one screen. A stored or fresh sign-in is handed to the Kisi request
 * interceptor, after which the place list loads and the unlock button appears. Every request goes
 * through call, which subscribes on the io scheduler, delivers results on the main thread and
 * writes outcomes to the status line. The chosen place lives in KisiPreferences.lastPlace:
 * showPlaces sets it and unlock reads it to pick a lock.
 */
package com.cytetor.coworks.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.kisi.AuthObject
import com.cytetor.coworks.data.models.api.kisi.Place
import com.cytetor.coworks.data.models.api.kisi.UserLoginWrapper
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

/**
 * Door unlock through Kisi, opened from the "Unlock with Kisi!" shortcut. A member signs in to Kisi
 * once (the login secret is kept), sees the Kisi places, and unlocks the lock of the place used
 * last.
 */
class KisiActivity : BaseActivity() {

    /**
     * This list is shared with the places adapter and is refilled in place, so the adapter keeps
     * holding the same reference.
     */
    private val places = ArrayList<Place>()
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kisi)
        findViewById<RecyclerView>(R.id.kisi_places).apply {
            layoutManager = LinearLayoutManager(this@KisiActivity)
            adapter = KisiPlacesRVadapter(this@KisiActivity, places, picasso)
        }
        findViewById<View>(R.id.kisi_sign_in_button).setOnClickListener { signIn() }
        findViewById<View>(R.id.kisi_unlock_button).setOnClickListener { unlock() }

        val stored = kisiJsonHelper.loadAuthObject(sharedPreferences)
        if (stored != null) {
            // The interceptor receives the stored sign-in before any Kisi call, so the places
            // request goes out signed.
            kisiServiceInterceptor.authObject = stored
            showPlaces()
        }
    }

    private fun status(text: String) {
        findViewById<TextView>(R.id.kisi_status).text = text
    }

    /**
     * Errors are logged through Timber before the screen's own handler runs.
     */
    private fun <T> call(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit) {
        subscription = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onNext(it) }, { Timber.e(it); onError(it) })
    }

    private fun signIn() {
        val email = findViewById<EditText>(R.id.kisi_email).text.toString()
        val password = findViewById<EditText>(R.id.kisi_password).text.toString()
        call(kisiApiService.signInToKisi(UserLoginWrapper(email, password)), { response ->
            val authObject = AuthObject(response.email ?: email, response.secret)
            kisiJsonHelper.saveAuthObject(sharedPreferences, authObject)
            kisiServiceInterceptor.authObject = authObject
            showPlaces()
        }, { status("Couldn't sign in to Kisi. Check your email and password.") })
    }

    private fun showPlaces() {
        findViewById<View>(R.id.kisi_sign_in_form).visibility = View.GONE
        findViewById<View>(R.id.kisi_unlock_button).visibility = View.VISIBLE
        call(kisiApiService.places, { found ->
            places.clear()
            places.addAll(found)
            findViewById<RecyclerView>(R.id.kisi_places).adapter?.notifyDataSetChanged()
            // If the remembered place is not among those loaded, the first place becomes current.
            // For example, lastPlace 5 with places 2 and 9 becomes 2, and a first place with a
            // null id stores 0.
            if (found.isNotEmpty() && found.none { it.id == kisiPreferences.lastPlace }) {
                kisiPreferences.lastPlace = found[0].id ?: 0
            }
            // With no places, lastPlace is left unchanged and the status shows the no-places text.
            status(found.firstOrNull { it.id == kisiPreferences.lastPlace }?.name ?: "No Kisi places.")
        }, { status("Couldn't load your Kisi places.") })
    }

    private fun unlock() {
        call(kisiApiService.locks, { locks ->
            val lock = locks.firstOrNull { it.placeId == kisiPreferences.lastPlace }
            if (lock?.id == null) {
                status("There is no lock at this place.")
            } else {
                // The unlock request starts only after the locks list arrives, chained inside its
                // success handler.
                call(kisiApiService.unlockLock(lock.id!!), { status(it.message ?: "Unlocked.") },
                    { status("Couldn't unlock ${lock.name}.") })
            }
        }, { status("Couldn't load your Kisi locks.") })
    }

    override fun onDestroy() {
        super.onDestroy()
        subscription?.unsubscribe()
    }
}
