/*
 * Shows a form card for one resource and posts the member's typed message to the API.
 * onActivityCreated reads the resource JSON and display texts from the fragment arguments, fills
 * the card and wires the send button to sendFormResponse. The request runs on an IO thread and
 * reports back on the main thread: onNext either closes the screen or calls submitFailed, and
 * onError always calls submitFailed. The pending request is kept in subscription so that
 * onDestroyView can cancel it.
 */
package com.cytetor.coworks.ui.fragments.resources

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.PostFormResponse
import com.cytetor.coworks.data.models.api.coworks.ResourcesItem
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.backgroundGradientRecolor
import com.cytetor.coworks.util.services.CrashAnalyticsUtil
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

class ResourcesDetailFormFragment : BaseFragment() {
    /**
     * Parsed from the "resource" argument in onActivityCreated, which runs before the send button
     * gets its listener, so sendFormResponse can read it with !!.
     */
    private var resource: ResourcesItem? = null
    /**
     * Only the most recent request is held here; each click replaces the previous value.
     */
    private var subscription: Subscription? = null

    companion object {
        fun newInstance(): ResourcesDetailFormFragment {
            return ResourcesDetailFormFragment()
        }

        /**
         * Hides the soft keyboard for the window that holds view, using its root view's window
         * token. It does nothing when context is null.
         */
        fun killKeyboard(context: Context?, view: View?) {
            if (context != null) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view!!.rootView.windowToken, 0)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only inflates the layout here; the views are filled in onActivityCreated, where
        // requireView() can return this layout.
        return inflater.inflate(R.layout.card_resource_form, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The text keys fall back to the defaults shown when they are missing; for example, a
        // bundle without "resourceButtonText" leaves the button reading "Send".
        if (arguments != null) {
            val bundle: Bundle = arguments!!
            resource = gson.fromJson(bundle.getString("resource"), ResourcesItem::class.java)
            Timber.i("ResourceDetail: Got resource from bundle" + resource!!.toString())
            requireView().findViewById<TextView>(R.id.resource_title_textview).text = bundle.getString("resourceName", "")
            requireView().findViewById<TextView>(R.id.resource_description_textview).text = bundle.getString("resourceDescription", "")
            requireView().findViewById<EditText>(R.id.resource_content_edittext).hint = bundle.getString("resourceFormPlaceholder", "Let us know...")
            requireView().findViewById<Button>(R.id.send_button)?.text = bundle.getString("resourceButtonText", "Send")
            if (activity != null) {
                (activity as MainActivity).updateTitle(bundle.getString("resourceName", ""))
            }
        } else {
            // With no arguments a placeholder resource with an empty list is used, so the later
            // resource!! reads still find a value.
            resource = ResourcesItem("Example", R.drawable.ic_coffee, ArrayList())
            Timber.e("ResourceDetail: Set fake resource from bundle")
        }
        // Tints the send button with the primary colour stored in preferences.
        backgroundGradientRecolor(requireView().findViewById<Button>(R.id.send_button), coworksPreferences.colorPrimaryInt)
        // The request starts before the button is disabled and relabelled. A failed submission
        // makes it clickable again.
        requireView().findViewById<Button>(R.id.send_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                sendFormResponse()
                val button = requireView().findViewById<Button>(R.id.send_button)
                button.isClickable = false
                requireView().findViewById<Button>(R.id.send_button).text = "Submitting..."
            }
        })
    }

    private fun sendFormResponse() {
        val resourceId = resource!!.id
        // The message is read once, at click time, and the same value is reused in the success
        // logging inside onNext.
        val message = requireView().findViewById<EditText>(R.id.resource_content_edittext).text.toString()
        val userId = currentUser.id
        val campusId = currentCampus.id
        // subscribeOn moves the network call onto the IO scheduler, and observeOn delivers the
        // callbacks on the main thread, where the Toasts and view changes in them must run.
        subscription = realApiService.sendFormResponse(resourceId, message, userId, campusId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<PostFormResponse>() {
                    // Only logs; the result is handled in onNext or onError.
                    override fun onCompleted() {
                        Timber.i("onCompleted called")
                    }

                    // Network and parsing errors end up here, and submitFailed makes the button
                    // usable again.
                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        submitFailed()
                    }

                    // The success Toast needs a non-null response with isSuccess set. Analytics
                    // logging, hiding the keyboard and popping the back stack run only for such a
                    // response; any other is reported as a failure and the form stays open.
                    override fun onNext(response: PostFormResponse?) {
                        Timber.i("onNext: called")
                        if (response != null) {
                            if (response.isSuccess) {
                                Toast.makeText(context, "Successfully submitted.", Toast.LENGTH_LONG).show()
                            }
                        }
                        // For a null response the safe call yields null, which is not true, so it
                        // counts as a failure, just as isSuccess = false does.
                        if (response?.isSuccess != true) {
                            submitFailed()
                            return
                        }
                        Timber.i("resource_form_submission_success", "resource_id:" + resource!!.id, "message:" + message, "campus_id:" + campusId)
                        // Records the submitted message, resource id and campus id together with
                        // the current user serialised by gson.
                        analyticsUtil.logBundleEvent("resource_form_submission_success", CrashAnalyticsUtil.LogBundleBuilder()
                                .user(gson.toJson(currentUser))
                                .metadata("resource_id", resource!!.id)
                                .metadata("message", message)
                                .metadata("campus_id", campusId)
                                .buildBundle())
                        // The keyboard is hidden before leaving, while this fragment's view can
                        // still be reached.
                        killKeyboard(context, requireView().findViewById<EditText>(R.id.resource_content_edittext))
                        navController!!.popBackStack()
                    }
                })
    }

    /** Tells the member the form was not sent and lets them send it again. */
    private fun submitFailed() {
        Toast.makeText(context, "Failed to submit.", Toast.LENGTH_LONG).show()
        requireView().findViewById<Button>(R.id.send_button).apply {
            isClickable = true
            // Restores the same label that onActivityCreated set, with "Send" used when there are
            // no arguments or the key is missing.
            text = arguments?.getString("resourceButtonText", "Send") ?: "Send"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An answer arriving after the view is gone would have no form to close.
        subscription?.unsubscribe()
    }
}
