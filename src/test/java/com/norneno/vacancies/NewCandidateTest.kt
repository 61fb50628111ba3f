/*
 * Runs the candidate application screen from start to finish: the activity opens with a vacancy id
 * extra, an avatar comes from the gallery or the camera after the storage permission steps, the
 * fields and messenger toggles are filled in, and the send reaches the test server. The helpers
 * chain these steps in the order the screen needs them: the permission is granted before the
 * gallery pick intent starts, and the picked URI's stream is registered before the result is
 * delivered. Permission answers go back as activity results that carry the platform's
 * request-permissions extras. Validation, the rationale and settings dialogs, and the icon colours
 * are each checked through the dialog text and the views.
 */
package com.norneno.vacancies

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.*
import android.content.pm.PackageManager.*
import android.net.Uri
import android.provider.*
import android.view.*
import android.widget.*
import com.norneno.extensions.*
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.vacancies.activity.NewCandidateActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import ru.NorneNo.SmolenskKafeMishka.R

/** The candidate application, with its runtime permission asked through kpermissions. */
@RunWith(RobolectricTestRunner::class)
class NewCandidateTest : VacTestBase() {
    private val perm = Manifest.permission.READ_EXTERNAL_STORAGE
    /**
     * These bytes are served for the picked image, and the server must receive exactly them.
     */
    private val photo = byteArrayOf(1, 2, 3)

    /**
     * setup() runs the activity through resume, so the screen is ready for clicks. The extra is
     * the vacancy id the candidate is sent with.
     */
    private fun open(id: String) = Robolectric.buildActivity(NewCandidateActivity::class.java,
        Intent(getApplication(), NewCandidateActivity::class.java).putExtra("KEY_CANDIDATE_ID", id)).setup().get()

    private fun NewCandidateActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Opens the avatar options and chooses the gallery entry by its label.
     */
    private fun NewCandidateActivity.gallery() {
        click(R.id.newCandidateAvatar)
        dialog!!.press(string(R.string.feedback_load_image_gallery))
    }

    /**
     * Fields are addressed by their position among the title list's rows; the send test uses 0 for
     * the name and 1 for the phone.
     */
    private fun NewCandidateActivity.field(i: Int, text: String) = (findViewById<ViewGroup>(R.id.newCandidateFields)
        .getChildAt(0) as TitleListView).views.values.elementAt(i).findViewById<EditText>(R.id.input_view_edit).setText(text)

    private fun NewCandidateActivity.pickPhoto() {
        // With the permission already granted, the gallery choice starts the pick intent directly
        // instead of asking.
        shadowOf(getApplication()).grantPermissions(perm)
        gallery()
        val pick = shadowOf(this).nextStartedActivityForResult.intent.also { assertEquals(Intent.ACTION_PICK, it.action) }
        val uri = Uri.parse("content://media/1")
        // The stream is registered before the result is delivered, so the activity can read the
        // photo while it handles that result.
        shadowOf(contentResolver).registerInputStream(uri, photo.inputStream())
        shadowOf(this).receiveResult(pick, RESULT_OK, Intent().setData(uri))
    }

    /**
     * Answers the pending permission request with one permission name and one result code, in the
     * form of an activity result.
     */
    private fun NewCandidateActivity.answer(result: Int) = shadowOf(this).receiveResult(
        shadowOf(this).nextStartedActivityForResult.intent, RESULT_OK, Intent()
            .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(perm)).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result)))

    /**
     * Taps send and expects the given validation message in the dialog.
     */
    private fun NewCandidateActivity.sendShows(message: Int) =
        click(R.id.newCandidateButton).also { assertEquals(string(message), dialog!!.message()) }

    @Test
    fun sendsPhotoFieldsAndMessengers() {
        val activity = open("1")
        activity.pickPhoto()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.newCandidateImage).visibility)
        activity.field(0, "Ann")
        activity.field(1, "79001234567")
        // The second button is tapped twice and ends off, so only the first and last toggles reach
        // the server's messenger set.
        listOf(R.id.newCandidateTelegram, R.id.newCandidateViber, R.id.newCandidateViber, R.id.newCandidateFacebook)
            .forEach { activity.click(it) }
        activity.click(R.id.newCandidateButton)
        // The candidate is checked only after the success message shows, so the server has
        // recorded the finished send.
        waitFor { dialog?.message() == string(R.string.new_candidate_send) }
        val c = server.candidates().single()
        assertEquals(listOf("1", "Ann", "79001234567"), listOf(c.vacancyId, c.name, c.phone))
        assertEquals(setOf("telegram", "facebook"), c.messengers)
        assertArrayEquals(photo, c.file)
        dialog!!.press("OK")
        // Pressing OK on the success dialog finishes the activity with RESULT_OK.
        assertEquals(RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun validatesPhotoNamePhoneThenServerRefusesUnknownVacancy() {
        val activity = open("99")
        // Validation runs in the order photo, name, phone, and stops at the first value that is
        // missing; none of these steps sends a request.
        activity.sendShows(R.string.new_candidate_error_avatar)
        activity.pickPhoto()
        activity.sendShows(R.string.new_candidate_error_name)
        activity.field(0, "Ann")
        activity.sendShows(R.string.new_candidate_error_phone)
        assertTrue(server.requests().isEmpty())
        activity.field(1, "79001234567")
        activity.click(R.id.newCandidateButton)
        // The progress view going away marks the end of the request: one request was made, no
        // candidate was stored, and the success message does not appear.
        waitFor { activity.findViewById<View>(R.id.newCandidateProgress).visibility == View.GONE }
        assertEquals(1, server.requests().size)
        assertTrue(server.candidates().isEmpty())
        assertNotEquals(string(R.string.new_candidate_send), dialog?.message())
    }

    @Test
    fun permissionRationaleDeniedPermanentlyDenied() {
        val activity = open("1")
        val rationale = shadowOf(activity.packageManager)
        // When a rationale is expected, choosing the gallery first shows the reason the permission
        // is needed.
        rationale.setShouldShowRequestPermissionRationale(perm, true)
        activity.gallery()
        assertEquals(string(R.string.permission_read_external_storage_gallery), dialog!!.message())
        dialog!!.press("OK")
        activity.answer(PERMISSION_DENIED) // denied, not permanently: the reason is shown again
        assertEquals(string(R.string.permission_read_external_storage_gallery), dialog!!.message())
        // Cancelling the rationale leads on to the settings message.
        dialog!!.press("Cancel")
        val settings = string(R.string.permission_read_external_storage_gallery_settings)
        assertEquals(settings, dialog!!.message())

        // With no rationale expected, a denial is treated as permanent and goes straight to the
        // settings message; OK then opens the app's details settings.
        rationale.setShouldShowRequestPermissionRationale(perm, false)
        activity.gallery()
        activity.answer(PERMISSION_DENIED) // permanently denied
        assertEquals(settings, dialog!!.message())
        dialog!!.press("OK")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun selfieOnTabletDeleteAvatarIconColours() {
        fun NewCandidateActivity.opts() = click(R.id.newCandidateAvatar).let { texts(dialog!!.window!!.decorView) }
        val (selfie, delete) = listOf(R.string.new_candidate_selfie, R.string.feedback_delete_image).map(::string)
        // The selfie option is checked before the tablet qualifier is set and before any activity
        // resolves ACTION_IMAGE_CAPTURE; only after both are set does it appear.
        assertFalse(selfie in open("1").opts())
        RuntimeEnvironment.setQualifiers("sw600dp")
        shadowOf(getApplication().packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "c"; name = "C" } })
        val a = open("1")
        a.opts().let { assertTrue(selfie in it && delete !in it) }
        dialog!!.press(selfie)
        val shot = shadowOf(a).nextStartedActivityForResult.intent
        // The camera is asked to write to a content URI from the app's file provider under
        // images/.
        assertTrue(shot.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT).toString()
            .startsWith("content://ru.NorneNo.SmolenskKafeMishka.fileprovider/images/"))
        // A null result intent is enough; after it the image view is shown.
        shadowOf(a).receiveResult(shot, RESULT_OK, null)
        val image = a.findViewById<View>(R.id.newCandidateImage)
        assertTrue(image.isShown)
        // The delete option is offered only while an image is set, and it goes away again once the
        // image is deleted.
        assertTrue(delete in a.opts())
        dialog!!.press(delete)
        assertFalse(image.isShown)
        assertFalse(delete in a.opts())
        val icon = a.findViewById<ImageView>(R.id.newCandidateImageAdd).drawable as com.c.a.a.b
        // Reads a private field by name through reflection.
        fun Any.f(n: String) = javaClass.getDeclaredField(n).apply { isAccessible = true }.get(this)
        // The string splits into path and Fill or Stroke pairs, and the expected colours match
        // them in order: icon fill main, icon stroke light, background fill accent, background
        // stroke light, plus fill main.
        val (main, light) = listOf(R.attr.colorEmptyIconMain, R.attr.colorEmptyIconLight).map(a::getColorCompatAttr)
        assertEquals(listOf(main, light, a.accentColor, light, main), "icon Fill icon Stroke background Fill background Stroke plus Fill"
            .split(" ").chunked(2).map { (p, m) -> icon.a("path_order_button_$p")!!.f("path").f("m${m}Color").f("mColor") })
    }
}
