/*
 * Context extensions that convert density units and resolve colors, attributes, dimensions and
 * drawables. Color lookups swap the color_accent and main_color resources for the runtime
 * accentColor from ThemeColors. The file also renders drawables to bitmaps, works out grid span
 * counts from screen size, and starts browser, settings and clipboard actions. Drawable loading
 * falls back across three loaders and logs and returns null on failure.
 */
package com.norneno.extensions

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.norneno.domain.device.TabletDetector
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.utils.ThemeColors
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * The product is truncated toward zero, e.g. 3 dp at density 1.5 gives 4.5 and returns 4.
 */
fun Context.dpToPx(dp: Int): Int {
    val density = resources.displayMetrics.density
    return (dp.toFloat() * density).toInt()
}

fun Context.dpToPx(dp: Float): Int {
    val density = resources.displayMetrics.density
    return (dp * density).toInt()
}

/**
 * With useAccent, the color_accent and main_color ids give the runtime accent color instead of
 * their resource values.
 */
fun Context.getColorCompat(@ColorRes resId: Int, useAccent: Boolean = true): Int {
    if (useAccent && isAccentOrMainColor(resId)) {
        return accentColor
    }
    return ContextCompat.getColor(this, resId)
}

private fun isAccentOrMainColor(@ColorRes resId: Int): Boolean {
    return resId == R.color.color_accent || resId == R.color.main_color
}

fun Context.getColorCompatAttr(@AttrRes resId: Int): Int {
    val typedValue = TypedValue()
    if (theme.resolveAttribute(resId, typedValue, true)) {
        // Passing useAccent = false reads the raw color_accent resource, so a theme attribute
        // pointing at that value is swapped for the runtime accent.
        if (getColorCompat(R.color.color_accent, false) == typedValue.data) {
            return accentColor
        }
        return typedValue.data
    }
    return Color.BLACK
}

fun Context.getStringAttr(@AttrRes resId: Int): String {
    val typedValue = TypedValue()
    if (theme.resolveAttribute(resId, typedValue, true)) {
        // Only reached when the attribute resolves; otherwise the empty string is returned.
        return typedValue.string.toString()
    }
    return ""
}

fun Context.getBitmapFromVectorDrawable(
    drawableId: Int,
    @ColorInt color: Int
): Bitmap? {
    // Tinting is done by getDrawableColor; on pre-Lollipop devices the drawable is also wrapped
    // and mutated, and a null drawable makes the whole function return null.
    val drawable = getDrawableColor(drawableId, color)?.run {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.wrap(this).mutate()
        } else this
    } ?: return null

    // The bitmap takes the drawable's intrinsic pixel size.
    val bitmap = Bitmap.createBitmap(
        drawable.intrinsicWidth,
        drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
    )
    Canvas(bitmap).let { canvas ->
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
    }

    return bitmap
}

@get:ColorInt
val Context.accentColor: Int
    get() = ThemeColors.accentColor(this)

fun Context.getDrawableCompat(@DrawableRes resId: Int): Drawable? =
    getDrawableColor(resId, null)

fun Context.getDrawableColor(@DrawableRes resId: Int, @ColorInt color: Int?): Drawable? {
    // The loaders are tried in order, each only if the previous one returned null; any exception
    // is logged and gives null.
    val drawable = try {
        ContextCompat.getDrawable(this, resId) ?:
        VectorDrawableCompat.create(resources, resId, theme) ?:
        AppCompatResources.getDrawable(this, resId)
    } catch (e: Exception) {
        ErrorLogger.log(e)
        null
    }
    color?.let {
        // MULTIPLY scales each channel by the color, so white areas take the color exactly and
        // black areas stay black.
        drawable?.setColorFilter(it, PorterDuff.Mode.MULTIPLY)
    }
    return drawable
}

fun Context.getDrawableAccentColor(@DrawableRes resId: Int): Drawable =
    ThemeColors.tintDrawable(this, resId)

fun Context.copyToClipboard(label: String?, text: String?) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // A null label falls back to the app name and a null text to the empty string.
    val clip = ClipData.newPlainText(
        label ?: R.string.app_name.getStringRes(),
        text ?: ""
    )
    clipboard.setPrimaryClip(clip)
}

fun Context.getListSpanCount(): Int {
    val width = screenWidthDp
    // A width of 700 dp gives floor(2.33) = 2 columns; widths under 300 dp give 0.
    val spanCount = Math.floor(width.toDouble() / 300)
    return spanCount.toInt()
}

fun Context.getMenuSpanCount(): Int {
    // Tablets get 3 columns in landscape and 2 in portrait; other devices get 1.
    return if (TabletDetector.isTablet) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 3 else 2
    } else 1
}

val Context.screenWidthDp: Int get() = resources.configuration.screenWidthDp

val Context.screenWidthPx: Int get() = resources.displayMetrics.widthPixels

val Context.screenHeightPx: Int get() = resources.displayMetrics.heightPixels

@Throws(Resources.NotFoundException::class)
fun Context.getDimensionPixel(@DimenRes resId: Int): Int {
    return resources.getDimensionPixelSize(resId)
}

/**
 * Only ActivityNotFoundException is caught and turned into false; other exceptions from
 * startActivity propagate. forceNewTask is needed when the receiver is not an Activity.
 */
fun Context.browse(url: String, forceNewTask: Boolean): Boolean = try {
    Intent(Intent.ACTION_VIEW).let { intent ->
        intent.data = Uri.parse(url)
        if (forceNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }
    true
} catch (e: ActivityNotFoundException) {
    e.printStackTrace()
    false
}

fun Context.openAppSettings() {
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
        .apply { addCategory(Intent.CATEGORY_DEFAULT) }
        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
    startActivity(intent)
}

// The number is a placeholder; only the presence of a call handler is checked
fun Context.deviceCanCall() = Intent(Intent.ACTION_CALL).let {
    it.data = Uri.parse("tel:5551231234")
    // A null package manager or result list falls through to the elvis and gives false.
    packageManager?.queryIntentActivities(it, 0)?.isNotEmpty()
} ?: false
