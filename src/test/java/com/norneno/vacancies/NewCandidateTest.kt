package com.norneno.vacancies

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.*
import android.graphics.*
import android.net.Uri
import android.provider.*
import android.view.*
import android.widget.*
import com.norneno.extensions.accentColor
import com.norneno.extensions.getColorCompatAttr
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.vacancies.activity.NewCandidateActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import ru.NorneNo.SmolenskKafeMishka.R
import java.io.ByteArrayInputStream

/** Issue 3, the application: NewCandidateActivity + CandidateRequest + the kpermissions stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class NewCandidateTest : VacTestBase() {

    private val perm = Manifest.permission.READ_EXTERNAL_STORAGE
    private val photo = byteArrayOf(1, 2, 3, 4, 5)
    private val gallery get() = string(R.string.feedback_load_image_gallery)

    private fun open(id: String = "1") = Robolectric.buildActivity(NewCandidateActivity::class.java,
        Intent(getApplication(), NewCandidateActivity::class.java).putExtra("KEY_CANDIDATE_ID", id)).setup().get()

    private fun NewCandidateActivity.view(id: Int) = findViewById<View>(id)

    private fun NewCandidateActivity.avatarOptions(): List<String> {
        view(R.id.newCandidateAvatar).performClick()
        return dialog!!.buttons().map { it.text.toString() }
    }

    private fun NewCandidateActivity.gallery() = avatarOptions().also { dialog!!.press(gallery) }

    /** Picks [photo] in the gallery, the permission granted, and fills [name] and [phone]. */
    private fun NewCandidateActivity.fill(name: String = "", phone: String = "") {
        shadowOf(getApplication()).grantPermissions(perm)
        gallery()
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val uri = Uri.parse("content://media/picked/1")
        shadowOf(contentResolver).registerInputStream(uri, ByteArrayInputStream(photo))
        shadowOf(this).receiveResult(pick.intent, RESULT_OK, Intent().setData(uri))
        field(0).setText(name)
        field(1).setText(phone)
    }

    private fun NewCandidateActivity.field(index: Int): EditText = (view(R.id.newCandidateFields) as ViewGroup)
        .let { it.getChildAt(0) as TitleListView }.views.values.elementAt(index).findViewById(R.id.input_view_edit)

    private fun NewCandidateActivity.send() = view(R.id.newCandidateButton).performClick()

    private fun NewCandidateActivity.answer(result: Int) = shadowOf(this).lastRequestedPermission.let {
        onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun sendsTheApplicationWithPhotoFieldsAndMessengers() {
        val activity = open()
        activity.fill("Ann", "79001234567")
        activity.field(2).setText("ann@example.com")
        assertEquals(View.VISIBLE, activity.view(R.id.newCandidateImage).visibility)
        val (telegram, viber, facebook) = listOf(R.id.newCandidateTelegram, R.id.newCandidateViber,
            R.id.newCandidateFacebook).map { activity.view(it) }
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
    fun validatesPhotoThenNameThenPhoneThenTheServerRefusesAnUnknownVacancy() {
        val activity = open("99")
        activity.send()
        assertEquals(string(R.string.new_candidate_error_avatar), dialog!!.message())
        assertEquals(listOf(gallery), activity.avatarOptions())
        activity.fill()
        activity.send()
        assertEquals(string(R.string.new_candidate_error_name), dialog!!.message())
        activity.field(0).setText("Ann")
        activity.send()
        assertEquals(string(R.string.new_candidate_error_phone), dialog!!.message())
        assertTrue(server.requests().isEmpty())

        activity.field(1).setText("79001234567")
        activity.send()
        val progress = activity.view(R.id.newCandidateProgress)
        assertEquals(View.VISIBLE, progress.visibility)
        waitFor { progress.visibility == View.GONE }
        assertEquals(1, server.requests("firm/vacancies").size)
        assertTrue(server.candidates().isEmpty())
        assertNotEquals(string(R.string.new_candidate_send), dialog?.message())
        assertFalse(activity.isFinishing)

        val delete = string(R.string.feedback_delete_image)
        assertEquals(listOf(gallery, delete), activity.avatarOptions())
        dialog!!.press(delete)
        assertEquals(View.VISIBLE, activity.view(R.id.newCandidateImageAdd).visibility)
    }

    @Test
    fun permissionRationaleDeniedAndPermanentlyDenied() {
        val activity = open()
        val rationale = shadowOf(activity.packageManager)
        rationale.setShouldShowRequestPermissionRationale(perm, true)
        activity.gallery()
        assertEquals(string(R.string.permission_read_external_storage_gallery), dialog!!.message())
        assertNull(shadowOf(activity).lastRequestedPermission)
        dialog!!.press("OK")
        activity.answer(PackageManager.PERMISSION_DENIED) // denied, the system would ask again
        val settingsDialog = string(R.string.permission_read_external_storage_gallery_settings)
        assertEquals(settingsDialog, dialog!!.message())

        rationale.setShouldShowRequestPermissionRationale(perm, false)
        activity.gallery()
        activity.answer(PackageManager.PERMISSION_DENIED) // permanently denied
        assertEquals(settingsDialog, dialog!!.message())
        dialog!!.press("OK")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.dataString)

        activity.gallery()
        activity.answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun onATabletTheSelfieGoesThroughTheFileProviderAndTheIconIsRecoloured() {
        val activity = open()
        val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        (activity.view(R.id.newCandidateImageAdd) as ImageView).drawable.apply { setBounds(0, 0, 96, 96) }
            .draw(Canvas(bitmap))
        val main = activity.getColorCompatAttr(R.attr.colorEmptyIconMain)
        // path_order_button_background, path_order_button_icon, path_order_button_plus
        assertEquals(listOf(activity.accentColor, main, main), listOf(bitmap.getPixel(10, 48),
            bitmap.getPixel(44, 34), bitmap.getPixel(70, 62)))

        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        val selfie = string(R.string.new_candidate_selfie)
        assertEquals(listOf(gallery, selfie), activity.avatarOptions())
        dialog!!.press(selfie)
        val shot = shadowOf(activity).nextStartedActivityForResult
        val uri = shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("ru.NorneNo.SmolenskKafeMishka.fileprovider", uri.authority)
        shadowOf(activity).receiveResult(shot.intent, RESULT_OK, null)
        assertEquals(View.VISIBLE, activity.view(R.id.newCandidateImage).visibility)
    }
}
