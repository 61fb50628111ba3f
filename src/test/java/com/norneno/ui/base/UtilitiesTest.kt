/*
 * Tests the shared extension helpers and some small views, one behaviour per test: parcel round
 * trips, walks over the view tree, list helpers, bitmap filtering and scaling, the title list of
 * user fields, price and date formatting, named vector paths, and a flow layout. Most tests build
 * their input in code, run one helper and assert its exact output, so any change in a helper's
 * rounding, ordering or sizing shows up as a concrete mismatch. The price test writes to the
 * global ChainConfig and resets it before it returns.
 */
package com.norneno.ui.base

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Parcel
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.c.a.a.b
import com.norneno.data.dto.locations.Country
import com.norneno.data.location.ChainConfig
import com.norneno.data.ws.api.ApiClient
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.utility.DateFormatter
import com.norneno.extensions.addAllCheck
import com.norneno.extensions.childrenRecursiveSequence
import com.norneno.extensions.childrenSequence
import com.norneno.extensions.format
import com.norneno.extensions.isEmpty
import com.norneno.extensions.readSparseIntArray
import com.norneno.extensions.writeSparseIntArray
import com.norneno.presentation.base.view.inputView.InputViewType
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.user.field.UserListModel
import com.xiaofeng.flowlayoutmanager.FlowLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import ru.NorneNo.SmolenskKafeMishka.R
import com.norneno.extensions.blur
import com.norneno.extensions.colorFilter
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UtilitiesTest {

    /**
     * JUnit creates a new instance of the class for each test, so every test gets its own activity
     * from this property, with the theme applied right after create().
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).create().get()
        .apply { setTheme(R.style.AppTheme) }

    @Test
    fun sparseIntArrayRoundTripsThroughParcel() {
        // The keys include a negative one and one value is zero, so the round trip must keep signs
        // and zero entries.
        val array = SparseIntArray().apply { put(3, 30); put(-1, 7); put(100, 0) }
        val parcel = Parcel.obtain()
        parcel.writeSparseIntArray(array)
        // After writing, the parcel's position sits at the end of the data, so it has to be
        // rewound before reading.
        parcel.setDataPosition(0)
        val read = parcel.readSparseIntArray()
        parcel.recycle()

        assertEquals(3, read.size())
        assertEquals(30, read[3])
        assertEquals(7, read[-1])
        // The default of -5 tells a stored 0 apart from a missing key; get returns -5 only if key
        // 100 was lost.
        assertEquals(0, read.get(100, -5))
    }

    @Test
    fun viewSequencesWalkChildrenOrAllDescendants() {
        val inner = LinearLayout(activity).apply { addView(TextView(activity).apply { text = "b" }) }
        val root = FrameLayout(activity).apply {
            addView(TextView(activity).apply { text = "a" })
            addView(inner)
            addView(TextView(activity).apply { text = "c" })
        }

        // childrenSequence counts only direct children, so the text view nested in the inner
        // layout is not part of the 3.
        assertEquals(3, root.childrenSequence.count())
        val texts = root.childrenRecursiveSequence.filterIsInstance<TextView>().map { it.text }.toList()
        // The text "b" comes between "a" and "c", so the recursive walk is depth first in child
        // order: it goes into a group before moving on to the next sibling.
        assertEquals(listOf("a", "b", "c"), texts)
    }

    @Test
    fun collectionHelpers() {
        val none: List<Int>? = null
        // isEmpty is called on a null list and must return true rather than throw.
        assertTrue(none.isEmpty())

        val list = mutableListOf(1, 2)
        // With skipDuplicates, items already in the list are left out. Adding [1, 2] to [1, 2]
        // changes nothing, and adding [2, 3] appends only 3.
        list.addAllCheck(listOf(1, 2), skipDuplicates = true)
        assertEquals(listOf(1, 2), list)
        list.addAllCheck(listOf(2, 3), skipDuplicates = true)
        assertEquals(listOf(1, 2, 3), list)
    }

    @Test
    fun bitmapColorFilterMultipliesInPlace() {
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The same bitmap is read afterwards, so the filter has to change its pixels in place.
        // White multiplied by red is red, so the pixel equals Color.RED only if the filter
        // multiplies.
        bitmap.colorFilter(Color.RED)
        assertEquals(Color.RED, bitmap.getPixel(2, 2))
    }

    @Test
    fun blurWithoutRenderScriptGivesTheScaledCopy() {
        val bitmap = Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // The result is expected to be a scaled copy: a 1000 by 500 input gives 400 by 200, a
        // factor of 0.4 on both sides. Both bitmaps must stay unrecycled, and the plain blue fill
        // is still there at the copy's centre (200, 100).
        val blurred = bitmap.blur(40, activity)

        assertEquals(400, blurred.width)
        assertEquals(200, blurred.height)
        assertTrue(!blurred.isRecycled && !bitmap.isRecycled)
        assertEquals(Color.BLUE, blurred.getPixel(200, 100))
    }

    @Test
    fun userListModelsInTitleListView() {
        // The name row has a text value and no input type, and the phone row has a null value with
        // InputViewType.EDIT, so the two rows cover the read-only layout and the editable one.
        val name = UserListModel(TextDataModelName.CANDIDATE_NAME, R.drawable.ic_name, "Name", "Ann")
        val phone = UserListModel(TextDataModelName.CANDIDATE_PHONE, R.drawable.ic_telephone, "Phone", null, InputViewType.EDIT)
        val view = TitleListView(activity)
        view.setItems("Profile", listOf(name, phone))

        assertEquals("Profile", (view.getChildAt(0) as TextView).text)
        // views holds the rows keyed by model, in the order the models were passed to setItems.
        assertEquals(listOf(name, phone), view.views.keys.toList())
        assertEquals("Ann", view.views.getValue(name).getText())

        val phoneRow = view.views.getValue(phone)
        val edit = phoneRow.childrenRecursiveSequence.filterIsInstance<EditText>().single()
        assertEquals(View.VISIBLE, edit.visibility)
        // The low bit of inputType is set for the text class (1) and the phone class (3), so
        // either class passes whatever variation flags are added.
        assertEquals(1, edit.inputType and 1)
        edit.setText("555")
        // The row's getText returns what was typed into its EditText, with no extra step in
        // between.
        assertEquals("555", phoneRow.getText())
        // The text row shows no field to type in.
        val nameEdit = view.views.getValue(name).childrenRecursiveSequence.filterIsInstance<EditText>().single()
        assertEquals(View.GONE, nameEdit.visibility)
    }

    @Test
    fun priceAndDateFormats() {
        // With the default format, thousands are split by a space and whole amounts show no
        // decimals, so 12.6 comes out as 13.
        assertEquals("25 000", 25000.0.format())
        assertEquals("13", 12.6.format())
        // ChainConfig is global, and a country with the "#,##0.00" cost pattern changes format()
        // until reset() runs. The pattern adds two decimals, while grouping still uses a space,
        // which gives "1 039.50".
        ChainConfig.country = ApiClient.createGson().fromJson("{\"format\":{\"cost\":\"#,##0.00\"}}", Country::class.java)
        assertEquals("1 039.50", 1039.5.format())
        ChainConfig.reset()

        // Calendar.set keeps the seconds and milliseconds of the current time, which the
        // minute-level pattern does not show.
        val date = Calendar.getInstance().apply { set(2024, Calendar.FEBRUARY, 3, 9, 5) }.time
        assertEquals("09:05 03/02/2024", DateFormatter().format(date))
    }

    @Test
    fun vectorPathsAreFoundByNameAndRecoloured() {
        val drawable = b(activity, R.drawable.ic_add_user)
        assertNull(drawable.a("no_such_path"))
        drawable.a("path_order_button_background")!!.a(Color.BLUE)

        // The drawable is rendered at its intrinsic size, so the sampled point stays at a fixed
        // place in the image: on the centre line, a tenth of the height down.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(Canvas(bitmap))
        // Inside the background circle, away from the icon.
        assertEquals(Color.BLUE, bitmap.getPixel(bitmap.width / 2, bitmap.height / 10))
    }

    @Test
    fun flowLayoutWrapsItemsIntoRows() {
        val list = RecyclerView(activity)
        // With auto-measure, the RecyclerView lays out its children while measuring and takes its
        // size from them. The unspecified height below needs this to come out as the total height
        // of the rows.
        list.layoutManager = FlowLayoutManager().apply { isAutoMeasureEnabled = true }
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply {
                    // Every item is a fixed 100 by 40, so the number of rows depends only on the
                    // 300-pixel width.
                    layoutParams = RecyclerView.LayoutParams(100, 40)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 4
        }
        // The width is exactly 300 and the height is unspecified. Three 100-wide items fill the
        // first row, the fourth wraps to top 40, and so the measured height is 2 × 40 = 80.
        list.measure(
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        list.layout(0, 0, 300, list.measuredHeight)

        // Each laid-out child's left and top are read by child index, which here follows adapter
        // order.
        val frames = (0 until list.childCount).map { list.getChildAt(it).let { v -> v.left to v.top } }
        assertEquals(listOf(0 to 0, 100 to 0, 200 to 0, 0 to 40), frames)
        assertEquals(80, list.measuredHeight)
    }
}
