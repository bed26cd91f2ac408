/*
 * Runs the sign-in screen. It styles the page from stored preferences, checks the typed email and
 * password, and sends them through realApiService on a background thread. On the main thread it
 * stores the returned token and user, then opens MainActivity. A second form on the same screen
 * asks the server for password-reset instructions, and a link switches between the two forms.
 * showProgressandCancel swaps the form, spinner, cancel button and link, and the request callbacks
 * use it. The login and reset Subscriptions are kept in fields so the cancel button and onDestroy
 * can stop their callbacks.
 */
package com.cytetor.coworks.ui.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast

import butterknife.ButterKnife

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.UserCredentials
import com.cytetor.coworks.data.models.api.coworks.AuthObject
import com.cytetor.coworks.data.models.api.coworks.ForgotPasswordResponse
import com.cytetor.coworks.data.models.api.coworks.LoginResponse
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.changeColor
import com.cytetor.coworks.util.toastLong
import com.cytetor.coworks.util.services.CrashAnalyticsUtil.LogBundleBuilder
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_login.*

import retrofit2.Response

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

class LoginActivity : BaseActivity() {

    private val isAuthorized = true

    /**
     * Set when a reset request goes out and cleared in both reset callbacks, so repeated taps on
     * the reset button send only one request at a time.
     */
    private var isResettingEmail: Boolean = false
    /**
     * Written by onNext of the login request and read by its onCompleted, which runs afterwards,
     * to choose between opening home and hiding the progress view.
     */
    private var shouldContinueHome: Boolean = false
    private var forgotButtonListener: View.OnClickListener? = null
    private var linkListener: View.OnClickListener? = null
    /**
     * True while the reset form is shown; showProgressandCancel reads it so that a finished
     * animation does not bring the login form back over the reset form.
     */
    private var showingReset: Boolean = false
    private var currentUserObject: UserThicck? = null
    /**
     * Built only from a response that carries all three auth headers. Otherwise it keeps whatever
     * an earlier response in this activity set, or null, and that value is what serviceInterceptor
     * receives on success.
     */
    private var tokenObject: AuthObject? = null
    /**
     * Kept so the cancel button and onDestroy can unsubscribe, which stops further callbacks from
     * reaching this activity.
     */
    private var loginSubscription: Subscription? = null
    private var resetSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        ButterKnife.bind(this)
        setupLoginPageBranding()
        setupCancelButtonListener()

        // The keyboard action submits the form when it is the login action or IME_NULL, as sent by
        // the Enter key; any other action returns false so the default handling runs.
        password?.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })
        email_sign_in_button?.setOnClickListener { attemptLogin() }
        setupForgotPasswordForm()
    }

    /**
     * Branding is applied again here so preference changes made while the screen was in the
     * background show on return; on first launch it therefore runs twice, once from onCreate and
     * once here.
     */
    override fun onResume() {
        super.onResume()
        setupLoginPageBranding()
    }

    private fun setupLoginPageBranding() {
        setupLoginLogo()
        setupBackgroundImage()
        setupMottoText()
        // The primary colour is read from preferences each time this runs, so the button and
        // spinner follow the current value.
        email_sign_in_button?.backgroundGradientRecolor(coworksPreferences.colorPrimaryInt)
        login_progress?.changeColor(coworksPreferences.colorPrimaryInt)
    }

    private fun setupLoginLogo() {
        login_app_name.text = coworksPreferences.appName
        // The flag is a string resource compared with "true"; any other value keeps the text name
        // and leaves the logo at its layout visibility.
        if (getString(R.string.use_logo) == "true") {
            login_app_name?.visibility = View.INVISIBLE
            appLogo?.visibility = View.VISIBLE
        }
    }

    private fun setupMottoText() {
        // A null tagline keeps the motto text from the layout.
        if (coworksPreferences.loginTagline != null) {
            appMotto.text = coworksPreferences.loginTagline
        }
    }

    private fun setupBackgroundImage() {
        val loginBackground = coworksPreferences.loginBackground
        if (loginBackground != null) {
            // Picasso loads the image asynchronously into the background view; with no stored
            // background the layout's image stays.
            Picasso.get().load(loginBackground).into(background)
        }
    }

    private fun setupCancelButtonListener() {
        cancelButton.setOnClickListener {
            // Only the login request is dropped here; a running reset request keeps its callbacks.
            if (loginSubscription != null) {
                loginSubscription!!.unsubscribe()
            }
            showProgressandCancel(false)
        }
    }

    private fun setupForgotPasswordForm() {
        // The link toggles between the two forms, using showingReset as the current state.
        linkListener = View.OnClickListener { showResetForm(!showingReset) }
        forgotButtonListener = View.OnClickListener {
            if (!isResettingEmail) {
                isResettingEmail = true
                resetPassword(email_2.text.toString())
            }
        }

        forgot_pass_link.setOnClickListener(linkListener)
        reset_email_button.setOnClickListener(forgotButtonListener)
    }

    private fun showResetForm(shouldShowResetForm: Boolean) {
        if (shouldShowResetForm) {
            // An email already typed on the login form is carried over to the reset field; an
            // empty one leaves the reset field as it was.
            if (email.text.isNotEmpty()) {
                email_2.setText(email.text)
            }
            login_form.visibility = View.INVISIBLE
            reset_form.visibility = View.VISIBLE
            showingReset = true
            forgot_pass_link.text = "Cancel"
        } else {
            // Leaving the reset form clears the password, so the login form always comes back with
            // an empty password field.
            password.setText("")
            login_form.visibility = View.VISIBLE
            reset_form.visibility = View.INVISIBLE
            forgot_pass_link.text = "Reset Password"
            showingReset = false
        }
    }

    private fun attemptLogin() {
        email.error = null
        password.error = null

        val emailStr = email.text.toString()
        val passwordStr = password.text.toString()

        var cancel = false
        var focusView: View? = null

        // Only a non-empty password of six or fewer characters is flagged here; an empty password
        // passes this check. The email is checked second, so when both fail, focusView ends on the
        // email field.
        if (!TextUtils.isEmpty(passwordStr) && !isPasswordValid(passwordStr)) {
            password.error = getString(R.string.error_invalid_password)
            focusView = password
            cancel = true
        }

        if (TextUtils.isEmpty(emailStr)) {
            email.error = getString(R.string.error_field_required)
            focusView = email
            cancel = true
        } else if (!isEmailValid(emailStr)) {
            email.error = getString(R.string.error_invalid_email)
            focusView = email
            cancel = true
        }

        if (cancel) {
            Timber.i("login_cancel", emailStr)
            crashAnalyticsUtil.logBundleEvent("login_cancel", LogBundleBuilder().email(emailStr).buildBundle())
            // cancel is only true after a check has also set focusView, so focusView is non-null
            // here.
            focusView!!.requestFocus()
        } else {

            showProgressandCancel(true)
            Timber.i("login", emailStr)
            crashAnalyticsUtil.logBundleEvent("login", LogBundleBuilder().email(emailStr).buildBundle())
            loginUser(emailStr, passwordStr)

        }
    }

    private fun isEmailValid(email: String): Boolean {
        // A single @ anywhere passes, e.g. "a@b"; no other format is checked.
        return email.contains("@")
    }

    private fun isPasswordValid(password: String): Boolean {
        // Strictly longer than six, so "abcdefg" (7 characters) passes and "abcdef" (6) fails.
        return password.length > 6
    }

    private fun showProgressandCancel(show: Boolean) {
        // Fades the login form and the spinner in opposite directions: show=true takes the form's
        // alpha to 0 and the spinner's to 1, and show=false reverses both.
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // The final visibility is set before the fade starts and set again in onAnimationEnd, so
        // the view ends up in the right state even if the animation ends early. The login form
        // stays hidden while the reset form is showing.
        login_form.visibility = if (show || showingReset) View.INVISIBLE else View.VISIBLE
        login_form.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (show) 0 else 1).toFloat()
        ).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                login_form.visibility = if (show || showingReset) View.INVISIBLE else View.VISIBLE
                // With the reset form up, show=true hides the link at the end of the fade and
                // show=false shows it again.
                if (showingReset) {
                    forgot_pass_link.visibility = if (show) View.INVISIBLE else View.VISIBLE
                }
            }
        })

        login_progress.visibility = if (show) View.VISIBLE else View.INVISIBLE
        login_progress.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (show) 1 else 0).toFloat()
        ).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                login_progress.visibility = if (show) View.VISIBLE else View.INVISIBLE
            }
        })
        // The cancel button and the reset link switch at once, without animation, and are never
        // visible together.
        cancelButton.visibility = if (show) View.VISIBLE else View.INVISIBLE
        forgot_pass_link.visibility = if (show) View.INVISIBLE else View.VISIBLE

    }

    /**
     * finish removes this screen from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    private fun startHome() {
        startActivity(Intent(this, MainActivity::class.java))
        showProgressandCancel(false)
        finish()
    }

    private fun loginUser(username: String, password: String) {
        val userCredentials = UserCredentials(username, password)
        // The network call runs on a new thread and the callbacks on the main thread, because they
        // touch views and preferences.
        loginSubscription = realApiService.loginWithUsernamePassword(userCredentials)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Response<LoginResponse>>() {
                    override fun onCompleted() {
                        // Reached after onNext for a normal response; a failed request goes to
                        // onError instead and never gets here.
                        if (shouldContinueHome) startHome() else showProgressandCancel(false)
                    }

                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        crashAnalyticsUtil.logBundleEvent("login_error", LogBundleBuilder().email(email?.text?.toString() ?: "").error(e.message).buildBundle())
                        showProgressandCancel(false)
                    }

                    override fun onNext(t: Response<LoginResponse>?) {
                        // A null response or status 500 goes to the server-trouble branch at the
                        // end, and 401 and 422 each show a message. Every other status, such as
                        // 200, is read as a sign-in from the headers and body.
                        if (t != null && t.code() != 500) {
                            if (t.code() == 401) {
                                shouldContinueHome = false
                                showProgressandCancel(false)
                                Snackbar.make(background, "Wrong username or password!", Snackbar.LENGTH_LONG).show()
                            } else if (t.code() == 422) {
                                // This branch leaves hiding the progress view to onCompleted.
                                Snackbar.make(background, "There is a problem with your account. Please contact your community manager.", Snackbar.LENGTH_LONG).show()
                            } else {
                                if (t.headers() != null) {
                                    // The three auth headers are read by name. A token is saved as
                                    // JSON only when all three are present, so a response missing
                                    // any one leaves the stored token unchanged.
                                    val client = t.headers().get("client")
                                    val accessToken = t.headers().get("access-token")
                                    val uid = t.headers().get("uid")

                                    if (client != null && accessToken != null && uid != null) {
                                        tokenObject = AuthObject(uid, accessToken, client)
                                        coworksPreferences.currentToken = gson.toJson(tokenObject)
                                    }
                                }

                                val logindata = t.body()
                                // A body without a user leaves shouldContinueHome unset, so
                                // onCompleted hides the progress view and the screen stays.
                                if (logindata?.user != null) {
                                    currentUserObject = logindata.user

                                    setCurrentUser(currentUserObject)

                                    logUser(
                                        currentUserObject!!.id.toString(),
                                        currentUserObject!!.email,
                                        currentUserObject!!.firstName + currentUserObject!!.lastName
                                    )

                                    Timber.i("currentUserObject", currentUserObject!!.toString())

                                    serviceInterceptor.authObject = tokenObject

                                    coworksPreferences.currentUser = gson.toJson(currentUserObject)

                                    // Set last, after the user is stored, so onCompleted opens
                                    // home only once the user has been saved.
                                    shouldContinueHome = true
                                } else {
                                    applicationContext.toastLong("There was a problem logging in. Please contact support.")
                                    Timber.e("logindata was null " + t.toString())
                                }
                            }
                        } else {
                                shouldContinueHome = false
                                showProgressandCancel(false)
                                Snackbar.make(background, "Trouble reaching Coworks Servers! Try again later.", Snackbar.LENGTH_LONG).show()
                            }

                    }
                })
    }

    private fun resetPassword(email: String) {
        // The email is sent as typed; unlike login, no @ check is applied.
        showProgressandCancel(true)
        Timber.i("forgot_password_submit", email)
        crashAnalyticsUtil.logBundleEvent("forgot_password_submit", LogBundleBuilder().email(email).buildBundle())
        resetSubscription = realApiService.resetPassword(email)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Subscriber<Response<ForgotPasswordResponse>>() {
                    override fun onCompleted() {
                        // Cleared in both onCompleted and onError, whichever ends the call, so the
                        // reset button works again.
                        isResettingEmail = false
                        Timber.i("completed the reset call.")
                        showProgressandCancel(false)
                    }

                    override fun onError(e: Throwable) {
                        isResettingEmail = false
                        Timber.e(e)
                        Log.e("resetError", e.message.toString())
                        Toast.makeText(this@LoginActivity, "Reset failed. Please try again", Toast.LENGTH_SHORT).show()
                        showProgressandCancel(false)
                    }

                    override fun onNext(t: Response<ForgotPasswordResponse>?) {
                        // A null or non-2xx response keeps the reset form open; only a successful
                        // response returns to the login form.
                        if(t == null || !t.isSuccessful) {
                            Snackbar.make(background, "Trouble reaching Coworks Servers! Try again later.", Snackbar.LENGTH_LONG).show()
                        } else {
                            Snackbar.make(background, "Password instructions sent!", Snackbar.LENGTH_LONG).show()
                            showResetForm(false)
                        }
                    }
                })
    }

    private fun logUser(uid: String, email: String, name: String) {
        // Tags later Crashlytics reports with the user id.
        FirebaseCrashlytics.getInstance().setUserId(uid)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A late answer must not touch this screen's views or open home from it.
        loginSubscription?.unsubscribe()
        resetSubscription?.unsubscribe()
        releaseListeners()
    }

    override fun onBackPressed() {
        // Intentionally left blank: back navigation is disabled on the login page.
    }

    private fun releaseListeners() {
        if (linkListener != null) {
            linkListener = null
        }
        if (forgotButtonListener != null) {
            forgotButtonListener = null
        }
    }
}
