/*
 * Maps each ActivityField value to the resources shown for it: string ids for titles, drawable ids
 * for menu and order icons, a plural-formatted modifier count and a theme-colored empty-order
 * drawable. Every function is a `when` expression over the three fields, so adding an enum
 * constant stops compilation until each mapping here covers it. Only getModifierCount and
 * getEmptyOrderIcon need a Context; the others return raw resource ids for the caller to resolve.
 */
package com.norneno.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.c.a.a.b
import com.norneno.data.dto.ActivityField
import ru.NorneNo.SmolenskKafeMishka.R

/**
 * FLOWERS and OTHER share the catalog title; only FOOD_AND_DRINK is titled as a menu.
 */
fun ActivityField.getMainTitle(): Int = when (this) {
    ActivityField.FOOD_AND_DRINK -> R.string.title_menu
    ActivityField.FLOWERS,
    ActivityField.OTHER-> R.string.title_catalog
}

/**
 * `bold` picks the bold variant, e.g. FLOWERS with bold = true gives side_flowers_bold and with
 * false gives side_flowers.
 */
fun ActivityField.getMenuIcon(bold: Boolean): Int = when (this) {
    ActivityField.FOOD_AND_DRINK -> if (bold) R.drawable.side_menu_bold else R.drawable.side_menu
    ActivityField.FLOWERS -> if (bold) R.drawable.side_flowers_bold else R.drawable.side_flowers
    ActivityField.OTHER -> if (bold) R.drawable.side_catalog_bold else R.drawable.side_catalog
}

fun ActivityField.getOrderIcon(): Int = when (this) {
    ActivityField.FOOD_AND_DRINK -> R.drawable.ic_filled_food_and_drink
    ActivityField.FLOWERS -> R.drawable.ic_filled_flower
    ActivityField.OTHER -> R.drawable.ic_filled_other
}

fun ActivityField.getModifierTitle(): Int = when (this) {
    ActivityField.FOOD_AND_DRINK -> R.string.title_modifier_food_and_drink
    ActivityField.FLOWERS -> R.string.title_modifier_flower
    ActivityField.OTHER -> R.string.title_modifier_other
}

/**
 * `count` is passed twice: first to pick the locale's plural form, then as the format argument, so
 * a count of 3 selects that form and fills its placeholder with 3.
 */
fun ActivityField.getModifierCount(context: Context, count: Int): String = when (this) {
    ActivityField.FOOD_AND_DRINK -> context.resources
        .getQuantityString(R.plurals.food_and_drink_modifiers, count, count)
    ActivityField.FLOWERS -> context.resources
        .getQuantityString(R.plurals.flowers_modifiers, count, count)
    ActivityField.OTHER -> context.resources
        .getQuantityString(R.plurals.other_modifiers, count, count)
}

// Tints the named paths of the empty order vector with the theme's empty icon colors
fun ActivityField.getEmptyOrderIcon(context: Context): Drawable {

    // getColorCompatAttr gives the accent color when the attribute resolves to the color_accent
    // value, and Color.BLACK when the theme lacks the attribute.
    @ColorInt val colorMain = context.getColorCompatAttr(R.attr.colorEmptyIconMain)
    @ColorInt val colorLight = context.getColorCompatAttr(R.attr.colorEmptyIconLight)

    // Each field has its own path names and color assignments; the `?.` calls skip any name that
    // yields null, so that path stays uncolored.
    val drawable: b = when (this) {
        ActivityField.FOOD_AND_DRINK -> {
            b(context, R.drawable.empty_order_food_and_drink).apply {
                a("path_1")?.a(colorMain)
                a("path_2")?.a(colorMain)
                a("path_3")?.b(colorMain)
                a("path_4")?.b(colorLight)
                a("path_5")?.a(colorLight)
                a("path_6")?.a(colorLight)
                a("path_7")?.a(colorLight)
            }
        }
        ActivityField.FLOWERS -> {
            b(context, R.drawable.empty_order_flower).apply {
                a("path_1")?.a(colorLight)
                a("path_2")?.b(colorMain)
                a("path_3")?.a(colorMain)
                // path_3 of the flower drawable gets both the `a` and `b` calls with colorMain;
                // the other paths get only one call each.
                a("path_3")?.b(colorMain)
                a("path_4")?.a(colorLight)
                a("path_5")?.b(colorMain)
            }
        }
        ActivityField.OTHER -> {
            b(context, R.drawable.empty_order_other).apply {
                a("path_1")?.a(colorLight)
                a("path_2")?.b(colorMain)
                a("path_3")?.a(colorMain)
                a("path_4")?.a(colorLight)
                a("path_5")?.a(colorLight)
            }
        }
    }
    // path_order_button is a name shared by all three drawables, so it is handled once after the
    // `when` instead of in each branch.
    drawable.a("path_order_button")?.a(context.accentColor)
    // The button path is tinted after the per-field paths so it always takes the accent color.
    return drawable

}
