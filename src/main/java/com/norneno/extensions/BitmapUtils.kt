/*
 * Extension helpers that post-process bitmaps. One returns a downscaled, blurred copy made with
 * RenderScript; the other tints a bitmap in place by multiplying it with a colour. Neither helper
 * calls the other.
 */
package com.norneno.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import androidx.annotation.ColorInt
import com.norneno.domain.logging.ErrorLogger

/**
 * Returns a new bitmap at 40% of the source size and leaves the receiver unchanged. If any
 * RenderScript step throws, the error is logged and the scaled copy comes back unblurred.
 */
fun Bitmap.blur(radius: Int, context: Context): Bitmap {
    var blurRadius = radius
    var rs: RenderScript? = null
    var input: Allocation? = null
    var output: Allocation? = null
    var blur: ScriptIntrinsicBlur? = null
    // Clamps the radius to 1..25, the range the intrinsic blur accepts; for example, 40 becomes 25
    // and 0 becomes 1.
    if (blurRadius < 1) {
        blurRadius = 1
    } else if (blurRadius > 25) {
        blurRadius = 25
    }
    val scale = 0.4f
    // Downscaling makes the blur cheaper to compute; a 1000x500 source gives a 400x200 result,
    // rounded to the nearest pixel.
    val width = Math.round(this.width.toFloat() * scale)
    val height = Math.round(this.height.toFloat() * scale)
    val inputBitmap = Bitmap.createScaledBitmap(this, width, height, false)
    // Target for the blurred pixels, and also what is returned when blurring fails.
    val outputBitmap = Bitmap.createBitmap(inputBitmap)
    try {
        rs = RenderScript.create(context)
        blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
        input = Allocation.createFromBitmap(rs, inputBitmap)
        output = Allocation.createFromBitmap(rs, outputBitmap)
        blur.setRadius(blurRadius.toFloat())
        blur.setInput(input)
        blur.forEach(output)
        output.copyTo(outputBitmap)
    } catch (e: Exception) {
        ErrorLogger.log(e)
    } finally {
        // Cleanup runs whether or not blurring succeeded; on API 23 and above, every RenderScript
        // context of the process is released rather than only this one being destroyed.
        if (rs != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RenderScript.releaseAllContexts()
            } else {
                rs.destroy()
            }
        }
        blur?.destroy()
        input?.destroy()
        output?.destroy()
        inputBitmap.recycle()
    }
    return outputBitmap
}

/**
 * Tints the receiver in place by drawing it onto itself with a MULTIPLY filter, so each channel is
 * scaled by the colour's channel and white leaves pixels unchanged. The bitmap must be mutable for
 * the Canvas to wrap it.
 */
fun Bitmap.colorFilter(@ColorInt color: Int) {
    val paint = Paint()
    val filter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
    paint.colorFilter = filter
    val canvas = Canvas(this)
    canvas.drawBitmap(this, 0f, 0f, paint)
}
