/*
 * Lets a signed-in member edit their profile fields and photo, and sends the changes to the
 * server. onViewCreated loads the current user into the `user` field, tints the icons, button and
 * fields with the preference colour, and fills the form through setViews. It then wires the button
 * to updateProfile, and the photo to an image picker guarded by checkAppPermissions. The picker's
 * answer comes back in onActivityResult, which previews the image and uploads it through
 * saveProfilePic. Both network calls run on the io scheduler, deliver on the main thread, and keep
 * their subscription in one shared field, which onDestroyView cancels.
 */
package com.cytetor.coworks.ui.fragments.account.profiles

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.UserResponse
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.RoundedImageView
import com.cytetor.coworks.util.notNullOrEmpty
import com.cytetor.coworks.util.toast
import com.cytetor.coworks.util.toastLong
import com.squareup.picasso.Picasso
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber
import java.io.File


class EditMemberProfileFragment : BaseFragment() {

    /**
     * Request code passed to requestPermissions when read access is missing; write access uses its
     * own code on the next line.
     */
    private val READ_EXTERNAL_STORAGE_PERMISSION_REQUEST = 23
    private val WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST = 24
    /**
     * Request code given to the picker's forResult; onActivityResult acts only on answers carrying
     * it.
     */
    private val MEMBER_IMAGE_CHOOSE_CODE = 49
    /**
     * Set once in onViewCreated from getCurrentUser. setViews, updateProfile and saveProfilePic
     * all read it, and while it is null no click listeners are wired.
     */
    private var user: UserThicck? = null
    /**
     * Holds the latest network call, either the profile update or the photo upload; starting a new
     * call replaces the reference.
     */
    private var subscription: Subscription? = null

    companion object {
        /**
         * Takes no arguments because the fragment reads the current user itself when its view is
         * created.
         */
        fun newInstance(): EditMemberProfileFragment {
            return EditMemberProfileFragment()
        }
    }

    /**
     * Builds a fresh UserThicck from the form: email and names go through the constructor, and
     * title, phone and bio are set afterwards. Text is taken as typed, so an empty field gives an
     * empty string, not null. It uses view!!, so it may only run while the view exists, as it does
     * from the button's click.
     */
    internal fun getViewsToUser(): UserThicck {
        val email: String = view!!.findViewById<EditText>(R.id.edittext_email).text.toString()
        val firstName: String = view!!.findViewById<EditText>(R.id.edittext_firstname).text.toString()
        val lastName: String = view!!.findViewById<EditText>(R.id.edittext_last).text.toString()
        val user = UserThicck(email, firstName, lastName)
        user.title = view!!.findViewById<EditText>(R.id.edittext_title).text.toString()
        user.phone = view!!.findViewById<EditText>(R.id.edittext_phone).text.toString()
        user.bio = view!!.findViewById<EditText>(R.id.edittext_bio).text.toString()
        return user
    }

    /**
     * Inflates without attaching to the container; the fragment manager attaches the returned
     * view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.profile_edit_member_content, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before any wiring, because every listener below is set only when this is non-null.
        user = getCurrentUser()
        view.findViewById<ImageView>(R.id.namecard_icon_iv).setColorFilter(coworksPreferences.colorPrimaryInt)
        view.findViewById<ImageView>(R.id.ivContactItem7).setColorFilter(coworksPreferences.colorPrimaryInt)
        view.findViewById<ImageView>(R.id.ivContactItem3).setColorFilter(coworksPreferences.colorPrimaryInt)
        view.findViewById<ImageView>(R.id.ivContactItem2).setColorFilter(coworksPreferences.colorPrimaryInt)
        view.findViewById<ImageView>(R.id.ivContactItem4).setColorFilter(coworksPreferences.colorPrimaryInt)
        view.findViewById<FloatingActionButton>(R.id.fab).setBackgroundColor(coworksPreferences.colorPrimaryInt)
        view.findViewById<FloatingActionButton>(R.id.fab).backgroundTintList =
            ColorStateList.valueOf(coworksPreferences.colorPrimaryInt)
        // Tints the underline of each edit field through ViewCompat, which applies the tint list
        // on older API levels as well.
        ViewCompat.setBackgroundTintList(
            view.findViewById(R.id.edittext_firstname),
            ColorStateList.valueOf(coworksPreferences.colorPrimaryInt)
        )
        ViewCompat.setBackgroundTintList(
            view.findViewById(R.id.edittext_last),
            ColorStateList.valueOf(coworksPreferences.colorPrimaryInt)
        )
        ViewCompat.setBackgroundTintList(
            view.findViewById(R.id.edittext_title),
            ColorStateList.valueOf(coworksPreferences.colorPrimaryInt)
        )
        ViewCompat.setBackgroundTintList(
            view.findViewById(R.id.edittext_email),
            ColorStateList.valueOf(coworksPreferences.colorPrimaryInt)
        )
        ViewCompat.setBackgroundTintList(
            view.findViewById(R.id.edittext_phone),
            ColorStateList.valueOf(coworksPreferences.colorPrimaryInt)
        )
        ViewCompat.setBackgroundTintList(
            view.findViewById(R.id.edittext_bio),
            ColorStateList.valueOf(coworksPreferences.colorPrimaryInt)
        )
        // With no current user the form stays empty, and neither the button nor the photo responds
        // to taps.
        user?.let { _user ->
            initialEmail = _user.email

            setViews()
            view.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
                updateProfile()
            }
            // The let only checks that the photo view exists; the same view is looked up again to
            // set the listener.
            view.findViewById<RoundedImageView>(R.id.roundedImageView)?.let{
                view.findViewById<RoundedImageView>(R.id.roundedImageView).setOnClickListener {
                    // checkAppPermissions may issue a permission request and return false, in
                    // which case this tap opens nothing. The picker opens only on a tap made once
                    // both permissions are granted.
                    if (checkAppPermissions()) {
                        // Opens the picker for a single portrait-locked JPEG or PNG image; its
                        // answer arrives in onActivityResult under MEMBER_IMAGE_CHOOSE_CODE.
                        Matisse.from(this)
                            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG)) // JPEG and PNG images only
                            .maxSelectable(1)
                            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.85f)
                            .imageEngine(NewPicassoEngine())
                            .theme(R.style.Matisse_Dracula)
                            .forResult(MEMBER_IMAGE_CHOOSE_CODE)
                    }
                }
            }
        }
    }
    private var initialEmail: String? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // An answer arriving after the view is gone would have no form to update.
        subscription?.unsubscribe()
    }

    /**
     * When the user has a photo with a fileUrl, its medium-size URL is loaded into the avatar; in
     * every other case the bundled placeholder drawable is shown. The six text fields are then
     * filled from the same user.
     */
    private fun setViews() {
        user.notNullOrEmpty { thisUser ->
            if (thisUser.userPhoto != null) {
                if (thisUser.userPhoto!!.fileUrl != null) {
                    Picasso.get().load(thisUser.userPhoto!!.mediumFileUrl).into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
                } else {
                    Picasso.get().load(R.drawable.otto_black_white).into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
                }
            } else {
                Picasso.get().load(R.drawable.otto_black_white).into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
            }

            requireView().findViewById<EditText>(R.id.edittext_firstname).setText(thisUser.firstName)
            requireView().findViewById<EditText>(R.id.edittext_last).setText(thisUser.lastName)
            requireView().findViewById<EditText>(R.id.edittext_email).setText(thisUser.email)
            requireView().findViewById<EditText>(R.id.edittext_phone).setText(thisUser.phone)
            requireView().findViewById<EditText>(R.id.edittext_title).setText(thisUser.title)
            requireView().findViewById<EditText>(R.id.edittext_bio).setText(thisUser.bio)
        }
    }

    /**
     * Sends the form's values together with the loaded user's id and the current campus id; both
     * ids are forced non-null.
     */
    private fun updateProfile() {
        user.notNullOrEmpty { thisUser ->
            val formUser = getViewsToUser()
            // Stored so that onDestroyView can cancel the call if the screen closes before the
            // answer arrives.
            subscription = realApiService.updateUser(
                thisUser.id!!,
                getCurrentCampus()!!.id,
                formUser.firstName,
                formUser.lastName,
                formUser.title,
                formUser.bio,
                formUser.phone,
                formUser.email
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<UserResponse>() {
                    // Runs after onNext. It shows a success toast and then navigates up, leaving
                    // the edit screen.
                    override fun onCompleted() {
                        Timber.i("updateUser onCompleted called")
                        activity?.let {
                            activity?.toast("Successfully updated your profile.")
                        }
                        if (!thisUser.email.equals(initialEmail!!, true)) {
                            val newToken = getTokenObject()
                            // The token's uid is set to the email typed in the form.
                            newToken.uid = formUser.email
                        }
                        getNavController()!!.navigateUp()
                    }

                    // Logs the error and shows a long toast but does not navigate, so the member
                    // stays on the form with the typed values still in place.
                    override fun onError(e: Throwable) {
                        Timber.e(e)
                        context?.let {
                            context?.toastLong("Failed to update your profile.")
                        }
                    }

                    // Copies the server's returned values, not the form's, onto the cached current
                    // user field by field. It then refreshes the avatar and broadcasts the user
                    // with this class's simple name as the sender tag.
                    override fun onNext(res: UserResponse?) {
                        Timber.i("updateUser: onNext: called")
                        var currentUser = getCurrentUser()
                        // A null response updates nothing, but onCompleted still shows success and
                        // navigates up.
                        if (res == null) {
                            Timber.i("Results", "The list was null!")
                        } else {
                            val updatedUser = res.user
                            currentUser!!.firstName = updatedUser.firstName
                            currentUser!!.lastName = updatedUser.lastName
                            currentUser!!.title = updatedUser.title
                            currentUser!!.bio = updatedUser.bio
                            currentUser!!.phone = updatedUser.phone
                            currentUser!!.email = updatedUser.email
                            currentUser!!.userPhoto = updatedUser.userPhoto
                            // Same avatar choice as setViews, except the check here is on
                            // mediumFileUrl itself.
                            if (updatedUser.userPhoto != null) {
                                if (updatedUser.userPhoto!!.mediumFileUrl != null) {
                                    Picasso.get().load(updatedUser.userPhoto!!.mediumFileUrl)
                                        .into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
                                } else {
                                    Picasso.get().load(R.drawable.otto_black_white)
                                        .into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
                                }
                            } else {
                                Picasso.get().load(R.drawable.otto_black_white)
                                    .into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
                            }
                            userPipeline.broadcastUser(currentUser!!, this@EditMemberProfileFragment.javaClass.simpleName)
                        }
                    }
                })
        }
    }

    /**
     * Uploads the image part with the loaded user's id and the current campus id, storing the call
     * in the shared subscription field.
     */
    private fun saveProfilePic(image: MultipartBody.Part) {
        subscription = realApiService.saveProfilePhoto(user!!.id!!, image, getCurrentCampus()!!.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<UserResponse?>() {
                // Only shows a toast; unlike updateProfile, this handler does not navigate away.
                override fun onCompleted() {
                    Timber.i("updateUser onCompleted called")
                    activity?.let { Toast.makeText(it, "Updated profile picture.", Toast.LENGTH_SHORT).show() }
                }

                override fun onError(e: Throwable) {
                    Timber.e(e)
                    if (activity != null) {
                        Toast.makeText(activity, "Error saving profile picture. Please try again.", Toast.LENGTH_SHORT).show()
                    }
                }

                // On a non-null response, only the photo is copied onto the cached current user,
                // and that user is then broadcast. Other profile fields are left untouched.
                override fun onNext(res: UserResponse?) {
                    Timber.i("updateUser: onNext: called")
                    if (res == null) {
                        Timber.i("Results", "The list was null!")
                    } else {
                        val updatedUser = res.user
                        val currentUser = getCurrentUser()
                        currentUser!!.userPhoto = updatedUser.userPhoto
                        userPipeline.broadcastUser(getCurrentUser(), this@EditMemberProfileFragment.javaClass.simpleName)
                    }
                }
            })
    }

    /**
     * Checks read before write and requests at most one permission per call. Returns true only
     * when both are granted. If a rationale should be shown, it is shown before the request.
     */
    fun checkAppPermissions(): Boolean {
        // Read access is checked first, and write access only once read is granted. With neither
        // granted, the first tap requests read, a later tap requests write, and a third tap
        // returns true.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast does not wait for the member; the request is issued right after
            // it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                context?.toastLong("Photos need access to your storage.")
            }
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_EXTERNAL_STORAGE_PERMISSION_REQUEST)
        } else if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                context?.toastLong("Photos need access to your storage.")
            }
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST)
        } else return true
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Answers with other request codes, or cancelled picks, are ignored.
        if (requestCode == MEMBER_IMAGE_CHOOSE_CODE && resultCode == Activity.RESULT_OK) {
            // A RESULT_OK answer from the picker is assumed to carry its intent.
            val mSelected = Matisse.obtainResult(data!!)
            Log.d("Matisse", "mSelected: $mSelected")
            // An empty selection shows the error toast; a selected URI with a null path does
            // nothing at all.
            if (mSelected.size > 0) {
                val fileUri = mSelected[0] // Get the URI of the selected file
                if (fileUri.path != null) {
                    try {
                        // The preview is loaded straight from the URI before any upload, so it
                        // shows even if the upload below never starts.
                        Picasso.get()
                            .load(fileUri)
                            .into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))

                        // Get the file from its URI
                        val filePath = getRealPathFromUri(fileUri)
                        // The upload needs a file on disk, so the URI is resolved to a path. An
                        // empty path or a missing file leaves the preview in place but skips the
                        // upload.
                        if (filePath != null && filePath.isNotEmpty()) {
                            val file = File(filePath)
                            if (file.exists()) {
                                val requestFile: RequestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
                                val body = MultipartBody.Part.createFormData("user_photo", file.name, requestFile)
                                // save the photo
                                saveProfilePic(body)
                            }
                        }
                    } catch (e: Exception) {
                        // Catches failures from the preview or from reading the file and asks the
                        // member to pick another image.
                        Toast.makeText(activity, "Error loading image. Please pick another.", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(activity, "Error loading image. Please pick another.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
