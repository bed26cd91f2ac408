/*
 * Shows one member's profile from a JSON string passed in the "MEMBER" argument. When the view is
 * created, the nav bar is shown. onActivityCreated then clears the activity menu, hides the
 * keyboard and pads the text area by screen height. It parses the user with gson and fills the
 * photo, name, title, email, phone and bio views, each with its own handling for null or empty
 * fields. A ClassCastException during this work ends in a log entry and a toast rather than a
 * crash.
 */
package com.cytetor.coworks.ui.fragments.directory

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.squareup.picasso.Picasso
import timber.log.Timber

class MemberDetail : BaseFragment() {

    companion object {
        fun newInstance(): MemberDetail {
            return MemberDetail()
        }

        /**
         * Hides the soft keyboard using the window token of the given view's root. The view must
         * not be null, because the !! throws otherwise.
         */
        fun killKeyboard(context: Context, view: View?) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.rootView.windowToken, 0)
        }

    }

    private var user: UserThicck? = null

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the custom layout/view
        val view = inflater.inflate(R.layout.fragment_member_detail,
                container, false)

        val main = (activity as MainActivity)
        main.showNavBar(true)

        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val main = (activity as MainActivity)
        main.clearMenu()

        killKeyboard(main, requireView().findViewById<TextView>(R.id.profileName))
        val display = main.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val deviceHeight = size.y
        val mLayout = requireView().findViewById<RelativeLayout>(R.id.profileTextRelLayout)
        // Top padding is half the screen height and bottom padding a quarter. On a display 1920 px
        // tall, the text starts 960 px down and has 480 px below it.
        mLayout?.setPadding(0, deviceHeight / 2, 0, deviceHeight / 4)

        if (arguments != null) {
            try {
                // Member data is decoded from the JSON string under the "MEMBER" key. getString
                // yields null when the key is absent, and the null check on user below guards the
                // view filling.
                user = gson.fromJson(arguments!!.getString("MEMBER"), UserThicck::class.java)

                if (user != null) {
                    if (user!!.userPhoto != null) {
                        val userPhoto = user!!.userPhoto
                        // A photo URL is loaded through Picasso. With no photo object or no URL,
                        // the bundled placeholder drawable is shown instead.
                        if (userPhoto!!.fileUrl != null) Picasso.get().load(userPhoto.fileUrl)
                                .into(requireView().findViewById<ImageView>(R.id.profilePicture)) else Picasso.get()
                                .load(R.drawable.otto_black_white)
                                .into(requireView().findViewById<ImageView>(R.id.profilePicture))
                    } else {
                        Picasso.get().load(R.drawable.otto_black_white)
                                .into(requireView().findViewById<ImageView>(R.id.profilePicture))
                    }


                    val userTV = requireView().findViewById<TextView>(R.id.profileName)
                    userTV.text = user!!.firstName + " " + user!!.lastName
                    // The title view keeps its layout text unless the member has a non-empty
                    // title.
                    if (user!!.title != null && user!!.title != "") {
                        val userTitle = requireView().findViewById<TextView>(R.id.profileTitle)
                        userTitle.text = user!!.title
                    }

                    //Email
                    if (user!!.email != null && user!!.email != "") {
                        // The email view is shown only for a non-empty address. Otherwise it is
                        // set to GONE, so it takes no space in the layout.
                        val emailTV = requireView().findViewById<TextView>(R.id.emailTextTV)
                        emailTV.visibility = View.VISIBLE
                        emailTV.text = user!!.email
                        emailTV.setLinkTextColor(coworksPreferences.colorPrimaryInt)
                    } else {
                        val emailTV = requireView().findViewById<TextView>(R.id.emailTextTV)
                        emailTV.visibility = View.GONE
                    }

                    //Phone Number
                    if (user!!.phone != null && user!!.phone != "") {
                        val phoneTV = requireView().findViewById<TextView>(R.id.phoneTextTV)
                        phoneTV.visibility = View.VISIBLE
                        phoneTV.text = user!!.phone
                        phoneTV.setTextColor(coworksPreferences.colorPrimaryInt)
                        phoneTV.setLinkTextColor(coworksPreferences.colorPrimaryInt)
                    } else {
                        // Unlike email, the phone view always stays visible. With no number it
                        // shows the placeholder string in italics.
                        val phoneTV = requireView().findViewById<TextView>(R.id.phoneTextTV)
                        phoneTV.text = resources.getString(R.string.phone_placeholder)
                        phoneTV.setTypeface(null, Typeface.ITALIC)
                    }

                    //Bio
                    if (user!!.bio != null && user!!.bio != "") {
                        // The typeface is reset to normal only when a bio exists. The empty case
                        // assigns the bio value as is and keeps the layout's style.
                        val bioTV = requireView().findViewById<TextView>(R.id.bioTV)
                        bioTV.text = user!!.bio
                        bioTV.setTypeface(null, Typeface.NORMAL)
                    } else {
                        val bioTV = requireView().findViewById<TextView>(R.id.bioTV)
                        bioTV.text = user!!.bio
                    }
                }
            } catch (ex: ClassCastException) {
                // Only ClassCastException is caught here. It is logged, and the user sees a short
                // error toast.
                Timber.e(ex)
                Toast.makeText(context, "Error loading member!", Toast.LENGTH_SHORT).show()
            }
        } else Timber.e("1 USER WAS NULL!!!!!")

    }


}
