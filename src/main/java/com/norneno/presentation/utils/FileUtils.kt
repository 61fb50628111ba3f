package com.norneno.presentation.utils

import android.content.Context
import android.net.Uri
import com.norneno.domain.logging.ErrorLogger
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Image files of the app: new ones for the camera and local copies of picked ones, both in the
 * cache folder the FileProvider shares ("images/", res/xml/file_paths.xml).
 */
object FileUtils {

    /**
     * mkdirs() runs on every call, so the folder exists even after the cache has been cleared.
     */
    private fun imagesDir(context: Context) = File(context.cacheDir, "images").apply { mkdirs() }

    /**
     * A new empty JPEG file named by the current time.
     */
    fun createImageFile(context: Context): File {
        // Locale.US keeps the digits ASCII in any locale.
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        // createTempFile adds a unique part to the prefix, so two calls in the same millisecond do
        // not clash.
        return File.createTempFile("IMG_$stamp", ".jpg", imagesDir(context))
    }

    /**
     * Copies what the uri points to into a new image file; null when it cannot be read.
     */
    fun getFileFromUri(context: Context, uri: Uri): File? = try {
        // openInputStream returns null for some providers, and then the result is null too.
        context.contentResolver.openInputStream(uri)?.use { input ->
            createImageFile(context).also { file ->
                file.outputStream().use { input.copyTo(it) }
            }
        }
    } catch (e: IOException) {
        ErrorLogger.log(e)
        null
    } catch (e: SecurityException) {
        ErrorLogger.log(e)
        null
    }
}
