package com.norneno.vacancies

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.norneno.extensions.accentColor
import com.norneno.extensions.getColorCompatAttr
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.vacancies.activity.NewCandidateActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import ru.NorneNo.SmolenskKafeMishka.R
import java.io.ByteArrayInputStream

/** Issue 3, the application: NewCandidateActivity + CandidateRequest + the kpermissions stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NewCandidateTest : VacTestBase() {

    private val perm = Manifest.permission.READ_EXTERNAL_STORAGE
    private val photo = byteArrayOf(1, 2, 3, 4, 5)
    private val gallery get() = string(R.string.feedback_load_image_gallery)

    private fun open(id: String? = "1") = Robolectric.buildActivity(NewCandidateActivity::class.java,
        Intent(getApplication(), NewCandidateActivity::class.java).putExtra("KEY_CANDIDATE_ID", id)).setup().get()

    private fun NewCandidateActivity.avatarOptions(): List<String> {
        findViewById<View>(R.id.newCandidateAvatar).performClick()
        return dialog!!.buttons().map { it.text.toString() }
    }

    private fun NewCandidateActivity.pickPhoto() {
        shadowOf(getApplication()).grantPermissions(perm)
        avatarOptions()
        dialog!!.press(gallery)
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val uri = Uri.parse("content://media/picked/1")
        shadowOf(contentResolver).registerInputStream(uri, ByteArrayInputStream(photo))
        shadowOf(this).receiveResult(pick.intent, RESULT_OK, Intent().setData(uri))
    }

    private fun NewCandidateActivity.field(index: Int): EditText = (findViewById<ViewGroup>(R.id.newCandidateFields)
        .getChildAt(0) as TitleListView).views.values.elementAt(index).findViewById(R.id.input_view_edit)

    private fun NewCandidateActivity.send() = findViewById<View>(R.id.newCandidateButton).performClick()

    private fun NewCandidateActivity.answerPermission(result: Int) = shadowOf(this).lastRequestedPermission.let {
        onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun sendsTheApplicationWithPhotoFieldsAndMessengers() {
        val activity = open()
        activity.pickPhoto()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.newCandidateImage).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.newCandidateImageAdd).visibility)
        activity.field(0).setText("Ann")
        activity.field(1).setText("79001234567")
        activity.field(2).setText("ann@example.com")
        val (telegram, viber, facebook) = listOf(R.id.newCandidateTelegram, R.id.newCandidateViber,
            R.id.newCandidateFacebook).map { activity.findViewById<View>(it) }
        assertEquals(0.4f, telegram.alpha)
        listOf(telegram, viber, viber, facebook).forEach { it.performClick() }
        assertTrue(telegram.isSelected && !viber.isSelected && telegram.alpha == 1f)

        activity.send()
        waitFor { dialog?.message() == string(R.string.new_candidate_send) }
        val candidate = server.candidates().single()
        assertEquals(listOf("1", "Ann", "79001234567", "ann@example.com"),
            listOf(candidate.vacancyId, candidate.name, candidate.phone, candidate.email))
        assertEquals(setOf("telegram", "facebook"), candidate.messengers)
        assertArrayEquals(photo, candidate.file)
        dialog!!.buttons().single().performClick()
        assertEquals(RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun validatesPhotoThenNameThenPhoneAndOffersDeleteOnceAPhotoExists() {
        val activity = open()
        activity.send()
        assertEquals(string(R.string.new_candidate_error_avatar), dialog!!.message())
        assertEquals(listOf(gallery), activity.avatarOptions())
        activity.pickPhoto()
        activity.send()
        assertEquals(string(R.string.new_candidate_error_name), dialog!!.message())
        activity.field(0).setText("Ann")
        activity.send()
        assertEquals(string(R.string.new_candidate_error_phone), dialog!!.message())

        assertEquals(listOf(gallery, string(R.string.feedback_delete_image)), activity.avatarOptions())
        dialog!!.press(string(R.string.feedback_delete_image))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.newCandidateImageAdd).visibility)
        assertTrue(server.requests().isEmpty())
    }

    @Test
    fun theServerRefusesAnUnknownVacancy() {
        val activity = open("99")
        activity.pickPhoto()
        activity.field(0).setText("Ann")
        activity.field(1).setText("79001234567")
        activity.send()
        val progress = activity.findViewById<View>(R.id.newCandidateProgress)
        assertEquals(View.VISIBLE, progress.visibility)
        waitFor { progress.visibility == View.GONE }
        assertEquals(1, server.requests("firm/vacancies").size)
        assertTrue(server.candidates().isEmpty())
        assertNotEquals(string(R.string.new_candidate_send), dialog?.message())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun withoutAnIdTheScreenCloses() {
        assertTrue(open(null).isFinishing)
    }

    @Test
    fun refusedPermissionLeadsToTheSettingsDialogWhoseOkOpensTheAppSettings() {
        val activity = open()
        val rationale = shadowOf(activity.packageManager)
        for (askAgain in listOf(true, false)) {
            activity.avatarOptions()
            dialog!!.press(gallery)
            rationale.setShouldShowRequestPermissionRationale(perm, askAgain)
            activity.answerPermission(PackageManager.PERMISSION_DENIED)
            assertEquals(string(R.string.permission_read_external_storage_gallery_settings), dialog!!.message())
            rationale.setShouldShowRequestPermissionRationale(perm, false)
        }
        dialog!!.press("OK")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)
    }

    @Test
    fun rationaleDialogAsksAgainAndAGrantOpensThePicker() {
        val activity = open()
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(perm, true)
        activity.avatarOptions()
        dialog!!.press(gallery)
        assertEquals(string(R.string.permission_read_external_storage_gallery), dialog!!.message())
        assertNull(shadowOf(activity).lastRequestedPermission)
        dialog!!.press("OK")
        activity.answerPermission(PackageManager.PERMISSION_GRANTED)
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun onATabletTheSelfieIsHandedOutThroughTheFileProvider() {
        val activity = open()
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val selfie = string(R.string.new_candidate_selfie)
        assertEquals(listOf(gallery, selfie), activity.avatarOptions())
        dialog!!.press(selfie)
        val shot = shadowOf(activity).nextStartedActivityForResult
        val uri = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("ru.NorneNo.SmolenskKafeMishka.fileprovider", uri.authority)
        shadowOf(activity).receiveResult(shot.intent, RESULT_OK, null)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.newCandidateImage).visibility)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theAddUserIconHasItsThreeNamedPathsRecoloured() {
        val activity = open()
        val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        activity.findViewById<ImageView>(R.id.newCandidateImageAdd).drawable.apply { setBounds(0, 0, 96, 96) }
            .draw(Canvas(bitmap))
        val main = activity.getColorCompatAttr(R.attr.colorEmptyIconMain)
        assertEquals(activity.accentColor, bitmap.getPixel(10, 48)) // path_order_button_background
        assertEquals(main, bitmap.getPixel(44, 34)) // path_order_button_icon
        assertEquals(main, bitmap.getPixel(70, 62)) // path_order_button_plus
    }
}
