/*
 * Inflates feature widgets and runs adapters inside a themed AppCompat activity, then checks the
 * rows, colours, shapes and callbacks they produce. Views go under the content frame, and after
 * each change the main looper is moved on with idle(), because posted layout passes, image
 * requests and timers run only when the looper advances. Small helpers read back text, visibility,
 * rows and dates, and category holders are shown through one helper that sets selection before
 * populating. Most tests pass data in, act through performClick or setText, and then check both
 * what the listeners recorded and what the views show.
 */
package com.norneno.ui.feature

import android.graphics.*
import android.os.Looper
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.*
import com.bumptech.glide.request.Request
import com.norneno.data.dto.ActivityField.*
import com.norneno.data.dto.Image
import com.norneno.data.dto.feedback.*
import com.norneno.data.dto.feedback.FeedBackType.*
import com.norneno.data.dto.foods.*
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.FeedbackOrdersResponse
import com.norneno.extensions.*
import com.norneno.presentation.base.sheet.BottomSheet
import com.norneno.presentation.base.view.costView.CostTextView
import com.norneno.presentation.base.view.holder.position.PositionType
import com.norneno.presentation.base.view.holder.position.PositionType.*
import com.norneno.presentation.base.view.shadowRoundedView.*
import com.norneno.presentation.feature.feedback.adapter.FeedbackAdapter
import com.norneno.presentation.feature.history.adapter.HistoryAdapter
import com.norneno.presentation.feature.history.view.*
import com.norneno.presentation.feature.menu.dialog.*
import com.norneno.presentation.feature.menu.utils.ItemWidthCalculator
import com.norneno.presentation.feature.menu.view.*
import com.norneno.presentation.feature.modifiers.adapter.ModifierViewHolder
import com.norneno.presentation.feature.modifiers.view.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.SmolenskKafeMishka.R
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/**
 * Menu, modifier, feedback and history components, each shown in an AppCompat activity
 * with data made here. Dates show in ChainConfig's default "HH:mm dd/MM/yyyy".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FeatureComponentsTest {

    /**
     * Created anew in setUp for each test.
     */
    private lateinit var activity: AppCompatActivity
    /**
     * The activity's content frame, looked up on every access; inflated views and recyclers are
     * attached to it.
     */
    private val root get() = activity.findViewById<FrameLayout>(android.R.id.content)

    @Before
    fun setUp() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the activity before setup() runs create, start and resume, so it is
        // already in place when the activity builds its views.
        controller.get().setTheme(R.style.AppTheme)
        activity = controller.setup().get()
    }

    /**
     * Moves the main looper forward by virtual time and runs the posted and delayed work that
     * falls due in that span. The default 1000 ms covers the layout passes; the timer test passes
     * longer spans.
     */
    private fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Inflates against root so the layout keeps its own LayoutParams, but attaches the view only
     * when asked. The detached form lets a test bind before the view is in a window. The cast to T
     * is unchecked, so a wrong type only fails where the result is used as that type.
     */
    private fun <T : View> inflate(layout: Int, attach: Boolean = true) =
        (LayoutInflater.from(activity).inflate(layout, root, false) as T).also { if (attach) root.addView(it); idle() }
    /**
     * A RecyclerView has no children until it is attached and laid out, so the looper is run after
     * attaching it.
     */
    private fun recycler(adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).also {
        it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter; root.addView(it); idle()
    }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Returns the direct children in index order; for a RecyclerView these are only the rows that
     * have been laid out.
     */
    private fun ViewGroup.rows() = (0 until childCount).map { getChildAt(it) }
    private fun date(s: String) = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s)!!

    /**
     * spacing_big in pixels; the radius checks compare against this value and its negative.
     */
    private val spacing get() = activity.resources.getDimensionPixelSize(R.dimen.spacing_big)
    /**
     * Selection is set before populate so the bind can see it. The returned view is the rounded
     * group whose shadow and radii the tests check.
     */
    private fun CategoryViewHolder.show(type: PositionType, custom: Boolean = false, selected: Boolean = false) =
        itemView.findViewById<ShadowRoundedView>(R.id.category_main_group).also {
            isSelected = selected; populate(CategoryFood(1, "Soups", custom), type)
        }

    @Test
    fun simpleCategoryRowsByPositionSelectionAndCustom() {
        // One holder is reused across positions, so each show has to undo what the previous one
        // set: the top divider hides again for LAST, and the fourth radius goes back to 0 for
        // INSIDE.
        val holder = SimpleCategoryViewHolder(inflate(R.layout.list_item_category))
        val name = holder.itemView.findViewById<TextView>(R.id.category_name)
        var group = holder.show(FIRST)
        assertEquals(ShadowType.NONE, group.shadowType)
        assertTrue(holder.itemView.shown(R.id.category_top_divider))
        assertEquals(listOf(0, 0, -spacing, 0), group.radii)
        holder.show(LAST)
        assertFalse(holder.itemView.shown(R.id.category_top_divider))
        assertEquals(spacing, group.radii[3])
        // With custom on and no selection, the name takes the accent colour over a white shadow;
        // once selected, the two colours swap.
        group = holder.show(INSIDE, custom = true)
        assertEquals(0, group.radii[3])
        assertEquals(activity.accentColor, name.currentTextColor)
        assertEquals(Color.WHITE, group.shadowColor)
        holder.show(ALONE, custom = true, selected = true)
        assertEquals(Color.WHITE, name.currentTextColor)
        assertEquals(activity.accentColor, group.shadowColor)
        // Selection also turns the arrow by 180 degrees.
        assertEquals(180f, holder.itemView.findViewById<View>(R.id.category_arrow).rotation)
    }

    @Test
    fun shadowedCategoryRowsShapeTheirShadowByPosition() {
        val holder = ShadowedCategoryViewHolder(inflate(R.layout.list_item_category))
        // Each position maps to the ShadowType with the same name. Only LAST and ALONE round the
        // fourth corner, and the bottom divider shows only for FIRST and INSIDE.
        listOf(FIRST to 0, INSIDE to 0, LAST to spacing, ALONE to spacing).forEach { (type, radius) ->
            val group = holder.show(type)
            assertEquals(ShadowType.valueOf(type.name), group.shadowType)
            assertEquals(radius, group.radii[3])
            assertEquals(type == FIRST || type == INSIDE, holder.itemView.shown(R.id.category_bot_divider))
        }
    }

    @Test
    fun parametersDialogListsFullDescriptionsAndReportsTap() {
        // The rows show each parameter's full description rather than its short name. The callback
        // receives the tapped position, so tapping the second row gives 1, and the dialog closes
        // after the tap.
        val dialog = ParametersDialog(activity, listOf(FoodParameter(1, "S", "Small, 250 g", 1.0), FoodParameter(2, "L", "Large", 2.0)))
        var tapped = -1
        dialog.onItemClick = { tapped = it }
        dialog.show()
        idle()
        // The list lives in the dialog's own window rather than in the activity's views, so it is
        // found through the latest dialog.
        val shown = ShadowDialog.getLatestDialog()
        val list = shown.window!!.decorView.childrenRecursiveSequence.filterIsInstance<RecyclerView>().first()
        assertEquals(listOf("Small, 250 g", "Large"), list.rows().map { (it as TextView).text.toString() })
        list.getChildAt(1).performClick()
        assertEquals(1, tapped)
        assertFalse(shown.isShowing)
    }

    @Test
    fun webSheetItemWidthActivityFieldAndMenuTags() {
        val launcher = WebSheetLauncher(activity.supportFragmentManager, "https://example.com/terms")
        launcher.show()
        idle()
        // After the second show, the sheet found by its tag must still hold a web view that has
        // loaded the given address.
        launcher.show() // a double tap
        idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(BottomSheet.tag()) as BottomSheet
        assertEquals("https://example.com/terms", shadowOf(sheet.view as WebView).lastLoadedUrl)

        // These enum lookups return resource ids, so the checks compare ids; only getModifierCount
        // returns formatted text.
        assertEquals(R.string.title_catalog, FLOWERS.getMainTitle())
        assertEquals(R.drawable.side_flowers_bold, FLOWERS.getMenuIcon(true))
        assertEquals(R.drawable.ic_filled_other, OTHER.getOrderIcon())
        assertEquals(R.string.title_modifier_food_and_drink, FOOD_AND_DRINK.getModifierTitle())
        assertEquals("5 flowers", FLOWERS.getModifierCount(activity, 5))
        val bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)
        // The empty-order icon is drawn at 96 by 96 and sampled at four points, one inside each
        // named path, so both the fixed colours and the accent tint are checked.
        FOOD_AND_DRINK.getEmptyOrderIcon(activity).apply { setBounds(0, 0, 96, 96) }.draw(Canvas(bitmap))
        val light = Color.parseColor("#BDBDBD")
        // path_1 fill main, path_4 stroke light, path_5 fill light, path_order_button accent
        assertEquals(listOf(Color.parseColor("#C62828"), light, light, activity.accentColor),
                listOf(12 to 16, 62 to 16, 12 to 40, 48 to 74).map { (x, y) -> bitmap.getPixel(x, y) })

        assertEquals("com.norneno.presentation.feature.menu.view", MenuTypeItem.MENU.fragmentTag)
        assertEquals("com.norneno.presentation.feature.main.view", MenuTypeItem.PHONE.fragmentTag)

        // phone: one column, giving up the image width in landscape; tablet: two or three columns
        mapOf("w360dp-h640dp-port" to 360 - 32, "w640dp-h360dp-land" to 640 - 32 - 96,
                "w800dp-h1280dp-port" to (800 - 48) / 2, "w1280dp-h800dp-land" to (1280 - 64) / 3
        ).forEach { (qualifiers, width) ->
            RuntimeEnvironment.setQualifiers(qualifiers)
            // setQualifiers changes the configuration for the rest of the test, so each entry is
            // checked under its own screen. Expected widths: 360 − 32 = 328 on a portrait phone;
            // 640 − 32 − 96 = 512 in landscape; (800 − 48) / 2 = 376 and (1280 − 64) / 3 = 405 on
            // tablets, using integer division. The qualifier string serves as the failure message.
            assertEquals(qualifiers, width, ItemWidthCalculator.getColumnWidth())
        }
    }

    /**
     * small has a second price of 120 and starts as the chosen parameter, while large has a single
     * price.
     */
    private val small = FoodParameter(1, "S", "Small", 100.0, 120.0)
    private val large = FoodParameter(2, "L", "Large", 180.0)
    /**
     * Tests change food's count and chosen parameter, but JUnit builds a new instance for each
     * test, so every test starts from these values.
     */
    private val food = Food(7, "Borscht", "Beet soup", Image("land.jpg", "port.jpg"),
            listOf(Label(1, "hot"), Label(2, "new")), listOf(small, large), small, 0)

    /** The URL Glide was asked to load into the header's image. */
    private fun View.loadedUrl() = (findViewById<View>(R.id.item_modifier_image)
            .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request)
            .let { r -> r.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(r) }

    @Test
    fun modifierHeaderShowsFoodLabelsCounterAndPrices() {
        val view = inflate<HeaderModifierItemView>(R.layout.list_item_header_modifier)
        var changes = 0
        // Counts notifications: the minus tap at 1, the plus tap and the parameter change add up
        // to 3.
        view.changeListener = { changes++ }
        view.bind(food)
        idle()
        assertEquals("Borscht Beet soup", view.text(R.id.item_modifier_name) + " " + view.text(R.id.item_modifier_name_description))
        // In portrait, the header loads the portrait image.
        assertEquals("port.jpg", view.loadedUrl())
        val labels = view.findViewById<RecyclerView>(R.id.item_modifier_label_container).rows()
        assertEquals(listOf("hot", "new"), labels.map { (it as TextView).text.toString() })
        // Both labels sit on one line, with the second to the right of the first.
        assertTrue(labels[0].top == labels[1].top && labels[1].left > labels[0].right)

        val counter = view.findViewById<ViewGroup>(R.id.food_item_counter)
        counter.getChildAt(0).performClick() // at 1 already: stays, still notifies
        assertEquals("1", (counter.getChildAt(1) as TextView).text)
        counter.getChildAt(2).performClick()
        // The plus tap writes the new count into the bound Food object itself.
        assertEquals(2, food.modifierCount)

        val price = view.findViewById<CostTextView>(R.id.item_modifier_price)
        val old = view.findViewById<CostTextView>(R.id.item_modifier_old_price)
        // While small is chosen, its second price of 120 is shown struck through.
        assertEquals(120.0, old.cost, 0.0)
        assertTrue(old.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        // Choosing the second parameter sets food.chosenParameter, changes the price to 180 and
        // hides the old price.
        view.findViewById<ViewGroup>(R.id.item_modifier_parameter).getChildAt(1).performClick()
        idle()
        assertEquals(large, food.chosenParameter)
        assertEquals(180.0, price.cost, 0.0)
        assertFalse(old.isShown)
        assertEquals(3, changes)
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    fun modifierHeaderInLandscapeTakesTheLandscapeImageOnceAttached() {
        // Bound before it is attached, as a list binds it: the first bind uses the inflated layout.
        val view = inflate<HeaderModifierItemView>(R.layout.list_item_header_modifier, attach = false)
        view.bind(food)
        assertEquals("port.jpg", view.loadedUrl())
        root.addView(view)
        // Once the view is attached, binding again switches to the horizontal layout with a
        // 96-wide image box and loads the landscape image.
        view.bind(food)
        assertEquals(LinearLayout.HORIZONTAL, view.findViewById<LinearLayout>(R.id.item_modifier_container).orientation)
        assertEquals(96, view.findViewById<View>(R.id.item_modifier_image_container).layoutParams.width)
        assertEquals("land.jpg", view.loadedUrl())
    }

    @Test
    fun titleModifierListsCategoryModifiers() {
        val view = inflate<TitleModifierItemView>(R.layout.list_item_title_modifier)
        val changed = mutableListOf<Modifier>()
        // The second modifier starts checked; the listener receives each modifier whose state
        // changes.
        view.bind(CategoryModifiers(1, "Sauces", listOf(Modifier(1, "Ketchup", 20.0), Modifier(2, "Mustard", 15.0, true))),
                object : ModifierViewHolder.ModifierListener {
                    override fun onModifierChanged(modifier: Modifier) { changed += modifier }
                })
        idle()
        assertEquals("Sauces", view.text(R.id.item_modifier_text))
        val rows = view.findViewById<RecyclerView>(R.id.item_modifier_list).rows()
        val checks = rows.map { it.findViewById<CheckBox>(R.id.modifier_check) }
        assertEquals(listOf("Ketchup" to false, "Mustard" to true), checks.map { it.text.toString() to it.isChecked })
        assertEquals(20.0, rows[0].findViewById<CostTextView>(R.id.modifier_price).cost, 0.0)
        // Clicking the row rather than the CheckBox toggles the check, and the listener gets the
        // modifier with isChecked already true.
        rows[0].performClick()
        assertEquals(listOf("Ketchup" to true), changed.map { it.name to it.isChecked })
    }

    @Test
    fun feedbackListStartsWithTheSendForm() {
        val enabled = mutableListOf<Boolean>()
        var sent: List<Any?>? = null
        val adapter = FeedbackAdapter().apply {
            // The listeners are set before items, so even the first bind reports; enabled keeps
            // every enabled state reported, in order.
            onEnabledChanged = { enabled += it }
            onSend = { text, type, file, order -> sent = listOf(text, type, file, order) }
            items = listOf(FeedBack("1", "Tasty", date("2024-03-01 12:00"), POSITIVE, "Thanks!"), FeedBack("2", "Cold", Date(), NEGATIVE))
        }
        // The first row is the send form, and the feedback items follow in their given order.
        val rows = recycler(adapter).rows()
        val form = rows[0]
        assertEquals(listOf("Tasty", "Cold"), rows.drop(1).map { it.text(R.id.feedback_item_text) })
        assertEquals("12:00 01/03/2024 Thanks!", rows[1].text(R.id.feedback_item_date) + " " + rows[1].text(R.id.feedback_item_answer))
        // The empty form reports disabled once.
        assertEquals(listOf(false), enabled)

        // Orders arrive separately through bindSendItem and fill the form's inner list. Each row
        // shows its time, and the divider shows on every row except the last.
        adapter.bindSendItem(FeedbackOrdersResponse(listOf(
                OrderFeedback("A1", date("2024-03-05 18:30")), OrderFeedback("A2", date("2024-03-06 19:45")))))
        idle()
        val orders = form.findViewById<RecyclerView>(R.id.send_feedback_orders).rows()
        assertEquals(listOf("18:30 05/03/2024", "19:45 06/03/2024"), orders.map { it.text(R.id.item_order_feedback_date) })
        assertEquals(listOf(true, false), orders.map { it.shown(R.id.item_order_feedback_divider) })

        adapter.attachFile(File("photo.jpg"))
        form.findViewById<EditText>(R.id.send_feedback_text).setText("Great soup")
        // With text typed, the last reported state is enabled.
        assertEquals(true, enabled.last())
        // The negative type and the second order are chosen before sending. onSend then receives
        // the text, the type, the attached file and that order's id.
        form.findViewById<View>(R.id.send_feedback_negative).performClick()
        orders[1].performClick()
        assertEquals("Order of 19:45 06/03/2024", form.text(R.id.send_feedback_order))
        form.findViewById<View>(R.id.send_feedback_send).performClick()
        assertEquals(listOf("Great soup", NEGATIVE, File("photo.jpg"), "A2"), sent)

        // clearSendItem resets the form: the enabled state goes false, and a later send carries
        // the POSITIVE type with no file and no order.
        adapter.clearSendItem()
        assertEquals(false, enabled.last())
        form.findViewById<EditText>(R.id.send_feedback_text).setText("Again")
        form.findViewById<View>(R.id.send_feedback_send).performClick()
        assertEquals(listOf("Again", POSITIVE, null, null), sent)
    }

    @Test
    fun historyPicksRowsKeepsExpandStateByOrderAndPassesClicks() {
        val now = System.currentTimeMillis()
        val plain = Order("101", Date(now), 450.0, "Lenina 5", listOf(Order.Item("Borscht", 2)))
        // Both orders are placed now, but only timed has a due time, an hour ahead, and that picks
        // the time-order row type.
        val timed = Order("102", Date(now), 300.0, "Mira 1", emptyList(), Date(now + 3_600_000))
        val clicked = mutableListOf<String>()
        val adapter = HistoryAdapter().apply {
            listener = { clicked += it.id }
            mapClickListener = { clicked += it }
            items = listOf(plain, timed)
        }
        val list = recycler(adapter)
        var rows = list.rows()
        assertTrue(rows[0] !is HistoryTimeOrderItemView && rows[1] is HistoryTimeOrderItemView)
        assertEquals("Borscht × 2", rows[0].text(R.id.history_order_items))
        assertTrue(rows[1].text(R.id.history_order_time).startsWith("Due at "))
        rows[0].findViewById<View>(R.id.history_order_expand).performClick()
        rows[1].findViewById<View>(R.id.history_order_address).performClick()
        // The expand tap records nothing. The address tap on the timed row records its address
        // through mapClickListener, and the row click records the order id through listener.
        rows[0].performClick()
        assertEquals(listOf("Mira 1", "101"), clicked)

        // A new order goes first and the old one second. The expanded state follows the order, so
        // the expanded row is now second and the new row starts collapsed.
        adapter.items = listOf(plain.copy(id = "103"), plain)
        idle()
        rows = list.rows()
        assertTrue(rows.none { it is HistoryTimeOrderItemView })
        assertEquals(listOf(false, true), rows.map { it.shown(R.id.history_order_items) })
    }

    @Test
    fun timeOrderRowAsksForRebindWhenItsTimeComes() {
        val view = inflate<HistoryTimeOrderItemView>(R.layout.list_item_history_order_time)
        val updated = mutableListOf<Int>()
        // The due time is 60 s ahead, so after 30 s of looper time no update has fired, and by 61
        // s the row has asked once. The last bind argument, 3, is the value passed back to the
        // update callback.
        view.bind(Order("9", Date(), 1.0, null, emptyList(), Date(System.currentTimeMillis() + 60_000)), {}, { updated += it }, 3)
        idle(30_000)
        assertTrue(updated.isEmpty())
        idle(31_000)
        assertEquals(listOf(3), updated)
    }
}
