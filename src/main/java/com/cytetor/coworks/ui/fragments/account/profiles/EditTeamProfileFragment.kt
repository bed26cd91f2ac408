/*
 * Lets the user edit the current team's profile fields and team photo. onViewCreated tints the
 * icons, the button and the fields with the campus primary colour, fills the form from currentTeam
 * through setViews, and wires up the button and the photo. Pressing the button reads the form into
 * newTeam, and only if checkValues passes does updateTeamProfile send it and navigate up when it
 * completes. Tapping the photo first goes through checkAppPermissions, then the Matisse picker,
 * then onActivityResult, which previews the chosen image and uploads it as multipart data through
 * saveTeamPhoto. team, newTeam and subscription are shared by these paths.
 */
package com.cytetor.coworks.ui.fragments.account.profiles

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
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
import com.cytetor.coworks.data.models.api.coworks.GetTeamResponse
import com.cytetor.coworks.data.models.api.coworks.Team
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.ui.fragments.events.isLinkValid
import com.cytetor.coworks.util.notNullOrEmpty
import com.cytetor.coworks.util.RoundedImageView
import com.cytetor.coworks.util.toastLong
import com.squareup.picasso.Picasso
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import timber.log.Timber

class EditTeamProfileFragment : BaseFragment() {


    companion object {
        /**
         * Takes no arguments: the team to edit is read from currentTeam in onViewCreated, not from
         * fragment arguments.
         */
        fun newInstance() = EditTeamProfileFragment()
    }

    /**
     * Request codes passed to requestPermissions. The picker opens only when checkAppPermissions
     * returns true at tap time, so after granting a permission the user has to tap the photo
     * again.
     */
    private val READ_EXTERNAL_STORAGE_PERMISSION_REQUEST = 23
    private val WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST = 24

    /**
     * Request code for the picker. onActivityResult acts only on a result that carries this code
     * together with RESULT_OK.
     */
    private val TEAM_IMAGE_CHOOSE_CODE = 45

    /**
     * The team being edited. If it is null when the view is created, no listeners are set, so the
     * form shows nothing and does not respond.
     */
    private var team: Team? = null
    /**
     * Holds the form values from the moment the button is pressed. onNext then replaces them with
     * the team the server returns.
     */
    private var newTeam: Team? = null
    /**
     * Only the most recently started request is held here. That request is the one onDestroyView
     * unsubscribes.
     */
    private var subscription: Subscription? = null

    private val TAG = "EditMemberProfFrag"

    override fun onDestroyView() {
        super.onDestroyView()
        // An answer arriving after the view is gone would have no form to update.
        subscription?.unsubscribe()
    }


    /**
     * The arguments are positional, so their order has to match Team's constructor. An empty field
     * becomes an empty string, which checkValues rejects for the name and allows for website and
     * email.
     */
    private fun getViewsToTeam() = Team(requireView().findViewById<EditText>(R.id.edittext_teamname)?.text.toString(),
            requireView().findViewById<EditText>(R.id.edittext_description)?.text.toString(),

            requireView().findViewById<EditText>(R.id.edittext_email)?.text.toString(),
            requireView().findViewById<EditText>(R.id.edittext_website)?.text.toString(),


            requireView().findViewById<EditText>(R.id.edittext_phone)?.text.toString())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.profile_edit_team_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The icons, the button and the field tints all take the same
        // coworksPreferences.colorPrimaryInt, so the screen follows the campus colour.
        val nameIcon = requireView().findViewById<ImageView>(R.id.namecard_icon_iv)
        nameIcon.setColorFilter(coworksPreferences.colorPrimaryInt)

        val bioIcon = requireView().findViewById<ImageView>(R.id.bio_icon_iv)
        bioIcon.setColorFilter(coworksPreferences.colorPrimaryInt)

        val websiteIcon = requireView().findViewById<ImageView>(R.id.website_icon_iv)
        websiteIcon.setColorFilter(coworksPreferences.colorPrimaryInt)

        val phoneIcon = requireView().findViewById<ImageView>(R.id.phone_icon_iv)
        phoneIcon.setColorFilter(coworksPreferences.colorPrimaryInt)

        val emailIcon = requireView().findViewById<ImageView>(R.id.email_icon_iv)
        emailIcon.setColorFilter(coworksPreferences.colorPrimaryInt)

        val fab = requireView().findViewById<FloatingActionButton>(R.id.fab)
        fab.backgroundTintList = ColorStateList.valueOf(coworksPreferences.colorPrimaryInt)

        ViewCompat.setBackgroundTintList(requireView().findViewById<EditText>(R.id.edittext_teamname), ColorStateList.valueOf(coworksPreferences.colorPrimaryInt))
        ViewCompat.setBackgroundTintList(requireView().findViewById<EditText>(R.id.edittext_description), ColorStateList.valueOf(coworksPreferences.colorPrimaryInt))
        ViewCompat.setBackgroundTintList(requireView().findViewById<EditText>(R.id.edittext_email), ColorStateList.valueOf(coworksPreferences.colorPrimaryInt))
        ViewCompat.setBackgroundTintList(requireView().findViewById<EditText>(R.id.edittext_website), ColorStateList.valueOf(coworksPreferences.colorPrimaryInt))
        ViewCompat.setBackgroundTintList(requireView().findViewById<EditText>(R.id.edittext_phone), ColorStateList.valueOf(coworksPreferences.colorPrimaryInt))


        // Read once per view creation. Later changes to currentTeam reach the form only through
        // setViews after an update.
        team = this.currentTeam

        team?.let {
            setViews()

            requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {

                // The fields are read at click time, so whatever the user typed after setViews is
                // what gets validated and sent.
                newTeam = getViewsToTeam()

                // If any check fails, each failed check has already shown its own toast and
                // nothing is sent.
                if (checkValues())
                    updateTeamProfile()
            }

            requireView().findViewById<RoundedImageView>(R.id.roundedImageView).setOnClickListener {
                // If a permission is missing, this tap only triggers the request and does not open
                // the picker.
                if (this.checkAppPermissions()) {
                    // Allows a single JPEG or PNG in portrait, with thumbnails at 0.85 scale. The
                    // choice comes back through onActivityResult with TEAM_IMAGE_CHOOSE_CODE.
                    Matisse.from(this)
                            .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                            .maxSelectable(1)
                            .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                            .thumbnailScale(0.85f)
                            .imageEngine(NewPicassoEngine())
                            .theme(R.style.Matisse_Dracula)
                            .forResult(TEAM_IMAGE_CHOOSE_CODE)
                }
            }
        }
    }

    /**
     * Runs every check instead of stopping at the first failure. For example, an empty name
     * together with the email "abc" shows two toasts and returns false. canSubmit starts as true
     * and is only ever cleared inside the block, so anything the block does not reject passes.
     */
    private fun checkValues(): Boolean {

        var canSubmit = true

        newTeam.notNullOrEmpty {

            if (it.name == "" || it.name == null) {
                canSubmit = false
                context?.let {
                    toastLong(it, "Team name cannot be empty.")
                }
            }

            // A website is optional. It is tested only when non-empty, and the rule itself lives
            // in isLinkValid.
            if (it.website != "" && it.website != null) {

                if (!isLinkValid(it.website)) {
                    canSubmit = false
                    context?.let {
                        toastLong(it, "Team website is not a valid url. Make sure to include http:// or www")
                    }
                }
            }

            if (it.email != "" && it.email != null) {

                // The only test is for an "@" anywhere in the text, so "a@" passes and "abc"
                // fails. An empty email is skipped altogether.
                if (!it.email.contains("@")) {
                    canSubmit = false
                    context?.let {
                        toastLong(it, "Team email doesn't look valid.")
                    }
                }
            }

        }

        return canSubmit
    }

    /**
     * Copies team into the form. It runs when the view is created and again after a successful
     * update in onNext.
     */
    private fun setViews() {

        this.team?.let { team ->


            if (requireView().findViewById<RoundedImageView>(R.id.roundedImageView) != null) {
                // A missing teamPhoto and a teamPhoto without a fileUrl both fall back to the
                // bundled drawable.
                if (team.teamPhoto == null) {
                    Picasso.get().load(R.drawable.otto_black_white).into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
                } else {
                    if (team.teamPhoto.fileUrl == null) {
                        Picasso.get().load(R.drawable.otto_black_white).into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
                    } else
                        Picasso.get().load(team.teamPhoto.fileUrl).into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
                }
            }

            requireView().findViewById<EditText>(R.id.edittext_teamname)?.setText(team.name)
            requireView().findViewById<EditText>(R.id.edittext_description)?.setText(team.description)

            requireView().findViewById<EditText>(R.id.edittext_website)?.setText(team.website)

            requireView().findViewById<EditText>(R.id.edittext_email).setText(team.email)
            requireView().findViewById<EditText>(R.id.edittext_phone)?.setText(team.phone)
        }
    }


    /**
     * Sends the values in newTeam together with the edited team's id and the current campus id.
     * The call runs on the io scheduler and the callbacks run on the main thread. onNext updates
     * state before onCompleted shows the toast and navigates up. On error the screen stays open
     * with the user's input, so they can try again.
     */
    private fun updateTeamProfile() {
        this.newTeam?.let {

            subscription = realApiService.updateTeam(team!!.id, currentCampus.id, it.name, it.description, it.email, it.website, it.phone)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<GetTeamResponse>() {
                        override fun onCompleted() {
                            Timber.i("onCompleted called")
                            Toast.makeText(activity, "Team updated successfully.", Toast.LENGTH_SHORT).show()
                            navController?.navigateUp()
                        }

                        override fun onError(e: Throwable) {
                            Timber.e(e)
                            context?.let {
                                toastLong(it, "Failed to update the team.")
                            }
                        }

                        override fun onNext(response: GetTeamResponse) {
                            Timber.i("onNext: called")
                            // Of the returned team, only the name and description are copied into
                            // team before setViews refills the form. The full response team goes
                            // to setCurrentTeam.
                            newTeam = response.team

                            if (newTeam != null) {
                                team!!.name = newTeam!!.name
                                team!!.description = newTeam!!.description
                                setViews()
                                setCurrentTeam(response.team)
                            } else {
                                Timber.i("Results", "The list was null!")
                            }
                        }
                    })
        }
    }

    /**
     * Uploads the chosen image for the edited team and current campus. On success only teamPhoto
     * is copied into team, so the text fields in team stay as they were. The toasts check for an
     * attached activity, because the upload can finish after the user has left.
     */
    private fun saveTeamPhoto(image: MultipartBody.Part) {


        subscription = realApiService.saveTeamPhoto(team!!.id, image, currentCampus.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<GetTeamResponse>() {
                    override fun onCompleted() {
                        Timber.i("saveTeamPhoto: onCompleted called")

                        this@EditTeamProfileFragment.activity?.let {
                            Toast.makeText(it, "Updated Team photo.", Toast.LENGTH_SHORT).show()
                        }

                    }


                    override fun onError(e: Throwable) {
                        Timber.e(e)

                        if (this@EditTeamProfileFragment.activity != null) {
                            Toast.makeText(this@EditTeamProfileFragment.activity, "Error saving Tean photo. Please try again.", Toast.LENGTH_SHORT).show()
                        }
                    }

                    override fun onNext(response: GetTeamResponse) {
                        Timber.i("saveTeamPhoto: onNext: called")

                        if (response.team != null) {
                            team?.teamPhoto = response.team?.teamPhoto

                            setCurrentTeam(response.team)
                        } else {
                            Timber.i("Results", "The list was null!")
                        }
                    }


                })
    }

    /**
     * Checks the storage read and write permissions, requesting the first missing one.
     *
     * @return true if both are granted, false otherwise
     */
    fun checkAppPermissions(): Boolean {
        // result stays false on every branch that makes a request. Only one permission is asked
        // for per call, so a user with neither permission sees the read prompt on one tap and the
        // write prompt on the next, and the picker opens on the third tap.
        var result = false

        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                result = true
            } else {

                // After a refusal the reason is shown, and access is asked for again either way.
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    toastLong(requireContext(), "Photos need access to your storage.")
                }
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST)


            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                toastLong(requireContext(), "Photos need access to your storage.")
            }
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_EXTERNAL_STORAGE_PERMISSION_REQUEST)
        }

        return result
    }


    /**
     * Only the first URI is used, which matches maxSelectable(1).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == TEAM_IMAGE_CHOOSE_CODE && resultCode == RESULT_OK) {

            val mSelected: List<Uri> = Matisse.obtainResult(data!!)
            Log.d("Matisse", "mSelected: $mSelected")

            if (mSelected.isNotEmpty()) {

                val selectedImageUri = mSelected[0]
                if (selectedImageUri.path != null) {

                    try {

                        // The preview is shown before the upload starts, so the new image appears
                        // even if the upload later fails.
                        Picasso.get().load(selectedImageUri).into(requireView().findViewById<RoundedImageView>(R.id.roundedImageView))
                        val realImagePath = getRealPathFromUri(selectedImageUri)


                        // The upload needs a real file. If the path is null or empty, or the file
                        // does not exist, the preview stays but nothing is uploaded and no message
                        // is shown.
                        if (realImagePath != null && realImagePath.isNotEmpty()) {
                            val file = File(realImagePath)

                            if (file.exists()) {

                                val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())

                                val uploadImage = MultipartBody.Part.createFormData("team_photo", file.name, requestBody)

                                saveTeamPhoto(uploadImage)

                            }
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this@EditTeamProfileFragment.activity, "Error loading image. Please pick another.", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                // Reached when the picker returns OK with an empty selection.
                Toast.makeText(this@EditTeamProfileFragment.activity, "Error loading image. Please pick another.", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
