/*
 * Lets the user apply to a vacancy by choosing an avatar image, filling in name, phone, email and
 * message fields, and marking which messengers can be used for contact, then sends it all as one
 * request. The path is: start() passes the vacancy id, onCreate checks it and wires the views, and
 * the image dialog leads to either the gallery (after a storage permission check) or the camera.
 * onActivityResult stores the chosen image in avatarFile and refreshes the preview.
 * submitCandidate reads the fields through fieldsView, checks the required values and runs the
 * request through asyncManager. avatarFile, cameraFile and fieldsView are the state shared between
 * these steps.
 */
package com.norneno.presentation.feature.vacancies.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.text.InputType
import android.view.View
import androidx.core.content.FileProvider
import com.fondesa.kpermissions.extension.listeners
import com.fondesa.kpermissions.extension.permissionsBuilder
import com.fondesa.kpermissions.request.PermissionRequest
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.ws.response.VacancyCandidateResponse
import com.norneno.domain.async.callbacks.DataLoader
import com.norneno.domain.request.CandidateRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.device.TabletDetector
import com.norneno.extensions.accentColor
import com.norneno.extensions.getColorCompatAttr
import com.norneno.extensions.gone
import com.norneno.extensions.openAppSettings
import com.norneno.extensions.visible
import com.norneno.extensions.getStringRes
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.addNegativeButton
import com.norneno.presentation.base.dialog.addPositiveButton
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.inputView.InputViewType
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.vacancies.item.VacancyListItem
import com.norneno.presentation.utils.FileUtils
import com.norneno.presentation.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_new_candidate.*
import ru.NorneNo.SmolenskKafeMishka.R
import java.io.File

/**
 * Implements LoadingView so that it can register itself with the DataLoader in submitCandidate,
 * which ties showProgress and hideProgress to the request.
 */
class NewCandidateActivity : BaseActivity(), LoadingView {

    /**
     * Read once in onCreate. The activity finishes at once when the id is missing or empty.
     */
    private var vacancyId: String? = null
    /**
     * The image that will be submitted. Null means none has been chosen, which shows the add icon
     * and blocks submission.
     */
    private var avatarFile: File? = null
    /**
     * The file given to the camera app before the result is known. It becomes avatarFile only when
     * the camera returns RESULT_OK.
     */
    private var cameraFile: File? = null
    /**
     * Set by setupFields and read by getFieldValue. While it is null, every field reads as an
     * empty string.
     */
    private var fieldsView: TitleListView? = null

    /**
     * Lazy, so every gallery tap reuses one request object. buildPermissionRequest attaches the
     * listeners to it again before each send.
     */
    private val readPermissionRequest: PermissionRequest by lazy {
        permissionsBuilder(Manifest.permission.READ_EXTERNAL_STORAGE).build()
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_candidate)
        vacancyId = intent.getStringExtra(KEY_VACANCY_ID)
        // Returning before setupListeners leaves no click handlers wired on an activity that is
        // already finishing.
        if (vacancyId.isNullOrEmpty()) {
            finish()
            return
        }
        setupListeners()
    }

    private fun setupListeners() {
        newCandidateToolbar
            .setNavigationOnClickListener { onBackPressed() }
        newCandidateAvatar
            .setOnClickListener { showImageSourceDialog() }
        newCandidateButton
            .setOnClickListener { submitCandidate() }
        setupImageButton()
        setupFields()
        setupContactToggles()
    }

    private fun setupContactToggles() {
        // All four options start unselected at 0.4 alpha, so no messenger is sent as true unless
        // the user taps it.
        setContactSelected(newCandidateTelegram, false)
        setContactSelected(newCandidateWhatsapp, false)
        setContactSelected(newCandidateViber, false)
        setContactSelected(newCandidateFacebook, false)

        // Each contact option toggles its own selection state
        val clickListener: (View) -> Unit = { view ->
            setContactSelected(view, !view.isSelected)
        }
        newCandidateTelegram.setOnClickListener(clickListener)
        newCandidateWhatsapp.setOnClickListener(clickListener)
        newCandidateViber.setOnClickListener(clickListener)
        newCandidateFacebook.setOnClickListener(clickListener)
    }

    /**
     * The selection lives on the view itself, and submitCandidate reads isSelected from the same
     * four views. The alpha of 1 or 0.4 is only the visible cue for that flag.
     */
    private fun setContactSelected(view: View, isSelected: Boolean) {
        view.isSelected = isSelected
        view.alpha = if (isSelected) 1f else 0.4f
    }

    private fun setupImageButton() {
        val colorMain = getColorCompatAttr(R.attr.colorEmptyIconMain)
        val colorLight = getColorCompatAttr(R.attr.colorEmptyIconLight)
        val colorAccent = accentColor

        // Tint the individual paths of the vector icon
        val drawable = com.c.a.a.b(this, R.drawable.ic_add_user)
        drawable.a("path_order_button_icon")?.a(colorMain)
        drawable.a("path_order_button_icon")?.b(colorLight)
        drawable.a("path_order_button_background")?.a(colorAccent)
        drawable.a("path_order_button_background")?.b(colorLight)
        drawable.a("path_order_button_plus")?.a(colorMain)

        newCandidateImageAdd.setImageDrawable(drawable)
    }

    private fun setupFields() {
        // Clearing first means that another call to setupFields replaces the form instead of
        // adding a second copy.
        newCandidateFields.removeAllViews()
        val titleListView = TitleListView(this)

        val modelList = ArrayList<VacancyListItem>()
        // Each item is keyed by a TextDataModelName, and getFieldValue uses that key to find the
        // matching input when the form is submitted.
        modelList.add(
            VacancyListItem(
                R.drawable.ic_name,
                TextDataModelName.CANDIDATE_NAME,
                null,
                inputViewType = InputViewType.EDIT,
                singleLine = true,
                inputTypeText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            )
        )
        modelList.add(
            VacancyListItem(
                R.drawable.ic_telephone,
                TextDataModelName.CANDIDATE_PHONE,
                null,
                inputViewType = InputViewType.EDIT,
                singleLine = true,
                inputTypeText = InputType.TYPE_CLASS_PHONE
            )
        )
        modelList.add(
            VacancyListItem(
                R.drawable.ic_email,
                TextDataModelName.CANDIDATE_EMAIL,
                null,
                inputViewType = InputViewType.EDIT,
                singleLine = false,
                inputTypeText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            )
        )
        // The message is the only field with a character limit, 600. It is multi-line, like email,
        // but it also capitalises sentences.
        modelList.add(
            VacancyListItem(
                R.drawable.ic_email,
                TextDataModelName.CANDIDATE_MESSAGE,
                null,
                inputViewType = InputViewType.EDIT,
                singleLine = false,
                maxCount = 600,
                inputTypeText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            )
        )
        titleListView.setItems(null, modelList, newCandidateFields)
        newCandidateFields.addView(titleListView)
        // Keeping the reference lets getFieldValue reach the input views without searching the
        // layout.
        fieldsView = titleListView
    }

    private fun showImageSourceDialog() {
        // This is captured when the dialog is built, so the delete option matches the state at the
        // moment the dialog opens.
        val hasImage = avatarFile != null
        showDialog {
            addPositiveButton(getStringRes(R.string.feedback_load_image_gallery)) {
                requestStoragePermissions()
            }
            // The camera option is offered only when TabletDetector reports a tablet. Otherwise
            // the gallery is the only image source.
            if (TabletDetector.isTablet) {
                addPositiveButton(getStringRes(R.string.new_candidate_selfie)) {
                    takePhoto()
                }
            }
            if (hasImage) {
                addPositiveButton(getStringRes(R.string.feedback_delete_image)) {
                    // Only avatarFile is cleared. The preview goes back to the add icon, and
                    // submission will ask for an avatar again.
                    avatarFile = null
                    updateImagePreview()
                }
            }
        }
    }

    private fun requestStoragePermissions() {
        // The listeners must be in place before send(), because the outcome is delivered only
        // through them.
        buildPermissionRequest()
        readPermissionRequest.send()
    }

    private fun buildPermissionRequest() {
        readPermissionRequest.listeners {
            onAccepted {
                pickImageFromGallery()
            }
            onDenied {
                showGallerySettingsDialog()
            }
            onPermanentlyDenied {
                showGallerySettingsDialog()
            }
            // Explain why the permission is needed before asking again
            onShouldShowRationale { _, nonce ->
                showDialog(R.string.permission_read_external_storage_gallery) {
                    addPositiveButton {
                        nonce.use()
                    }
                    addNegativeButton {
                        showGallerySettingsDialog()
                    }
                }
            }
        }
    }

    private fun showGallerySettingsDialog() {
        showDialog(R.string.permission_read_external_storage_gallery_settings) {
            addPositiveButton {
                openAppSettings()
            }
            // The empty handler only closes the dialog and leaves the permission as it is.
            addNegativeButton {  }
        }
    }

    private fun pickImageFromGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PICK_IMAGE)
    }

    private fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can handle image capture, an error dialog is shown and no photo file is
        // created.
        if (intent.resolveActivity(packageManager) == null) {
            showDialog(R.string.error_no_camera) {
                addPositiveButton { }
            }
            return
        }

        // The file is created and remembered before launch because the camera writes into this
        // file through the content URI. onActivityResult then relies on cameraFile, not on the
        // returned Intent.
        val photoFile = FileUtils.createImageFile(this)
        cameraFile = photoFile
        val uri = FileProvider.getUriForFile(
            this,
            "ru.NorneNo.SmolenskKafeMishka.fileprovider",
            photoFile
        )
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    /**
     * A gallery result that is not RESULT_OK fails the first check, is skipped by the camera
     * branch, and reaches super. Codes that are not this activity's own also reach super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // A result with no URI returns without touching avatarFile or the preview.
            val pickedUri = data?.data ?: return
            val file = FileUtils.getFileFromUri(this, pickedUri)
            // A URI that resolves to null or to something other than a regular file shows the
            // error dialog and keeps the earlier avatar. The preview is refreshed either way.
            if (file == null || !file.isFile) {
                showDialog(R.string.error_adding_image) {
                    addPositiveButton { }
                }
            } else {
                avatarFile = file
            }
            updateImagePreview()
            return
        }
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                avatarFile = cameraFile
                updateImagePreview()
            } else {
                // On a cancelled or failed capture, the pending file is dropped and any earlier
                // avatar stays selected.
                cameraFile = null
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Switches between the add icon and the loaded image according to avatarFile. The image is
     * center-cropped and then circle-cropped into the round view.
     */
    private fun updateImagePreview() {
        if (avatarFile == null) {
            newCandidateImageAdd.visible()
            newCandidateImage.gone()
        } else {
            newCandidateImageAdd.gone()
            newCandidateImage.visible()
            ImageLoader.with(this)
                .load(avatarFile)
                .centerCrop()
                .circleCrop()
                .into(newCandidateImage)
        }
    }

    private fun submitCandidate() {
        val id = vacancyId
        // This check repeats the one in onCreate, because vacancyId is a nullable var and the
        // local copy lets the non-null id be passed to the request.
        if (id.isNullOrEmpty()) {
            finish()
            return
        }
        // The checks run in a fixed order: avatar, then name, then phone. The first one that fails
        // shows its dialog and stops submission, so at most one error appears per tap.
        val file = avatarFile
        if (file == null) {
            showDialog(R.string.new_candidate_error_avatar) {
                addPositiveButton { }
            }
            return
        }
        val name = getFieldValue(TextDataModelName.CANDIDATE_NAME)
        if (name.isEmpty()) {
            showDialog(R.string.new_candidate_error_name) {
                addPositiveButton { }
            }
            return
        }
        val phone = getFieldValue(TextDataModelName.CANDIDATE_PHONE)
        if (phone.isEmpty()) {
            showDialog(R.string.new_candidate_error_phone) {
                addPositiveButton { }
            }
            return
        }
        // Email and message are optional and go into the request as empty strings when left blank.
        val email = getFieldValue(TextDataModelName.CANDIDATE_EMAIL)
        val message = getFieldValue(TextDataModelName.CANDIDATE_MESSAGE)

        val candidateRequest = CandidateRequest(
            context = this,
            vacancyId = id,
            avatar = file,
            name = name,
            phone = phone,
            email = email,
            message = message,
            telegram = newCandidateTelegram.isSelected,
            whatsapp = newCandidateWhatsapp.isSelected,
            viber = newCandidateViber.isSelected,
            messenger = newCandidateFacebook.isSelected
        )

        val loader = DataLoader<VacancyCandidateResponse>(this)
        loader.setLoadingView(this)
        // Only a NoInternetException produces a dialog here. Other errors show nothing from this
        // handler.
        loader.onError {
            if (it is NoInternetException) {
                showDialog(getStringRes(R.string.error_loading)) {
                    addPositiveButton { }
                }
            }
        }
        loader.onSuccess {
            // A response with isFailed set shows nothing. On success, RESULT_OK is set and the
            // activity finishes only after the user confirms the dialog.
            if (!it.isFailed) {
                showDialog(getStringRes(R.string.new_candidate_send)) {
                    addPositiveButton {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
        asyncManager.execute(candidateRequest, loader)
    }

    /**
     * Searches the views map for the entry whose key has this modelName. A null fieldsView, no
     * matching entry or null text all give "". For example, a blank phone field returns "" and
     * submitCandidate shows the phone error.
     */
    private fun getFieldValue(name: TextDataModelName): String {
        return fieldsView?.views
            ?.entries
            ?.firstOrNull { it.key.modelName == name }
            ?.value
            ?.getText()
            .orEmpty()
    }

    /**
     * Called through the loader that was given this activity with setLoadingView.
     */
    override fun showProgress() {
        newCandidateProgress.visible()
    }

    override fun hideProgress() {
        newCandidateProgress.gone()
    }

    companion object {

        /**
         * start and onCreate both use this constant, so the extra's name only has to differ from
         * other extras on the Intent.
         */
        private const val KEY_VACANCY_ID = "KEY_CANDIDATE_ID"
        /**
         * These two codes tell the gallery and camera results apart in onActivityResult.
         */
        private const val REQUEST_PICK_IMAGE = 146
        private const val REQUEST_CAMERA = 147

        /**
         * The vacancy id travels as the KEY_VACANCY_ID extra, and the caller receives RESULT_OK
         * under its own requestCode once submission is confirmed.
         */
        fun start(activity: BaseActivity, vacancyId: String, requestCode: Int) {
            val intent = Intent(activity, NewCandidateActivity::class.java)
            intent.putExtra(KEY_VACANCY_ID, vacancyId)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
