/*
 * Turns a thrown error into a reaction on the activity it was built for. handleError logs the
 * error, then matches its type to a dialog, a toast, a basket clear or a session reset. Most
 * dialogs go through showErrorDialog or showMessageDialog, which take a string resource or a
 * formatted message plus an optional action. That action runs with the activity as Context when
 * the dialog's single button is pressed. The activity is read through ReferenceDelegate, so every
 * display step starts with activity?.run and shows nothing when it yields null. The basket field
 * is filled by injection in init, before any handler can be called.
 */
package com.norneno.domain.error

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import com.norneno.data.location.ChainConfig
import com.norneno.data.prefs.SessionPrefs
import com.norneno.domain.Basket
import com.norneno.domain.Globals
import com.norneno.domain.delegates.ReferenceDelegate
import com.norneno.domain.exception.CartNotArrayException
import com.norneno.domain.exception.ChainNotWorkException
import com.norneno.domain.exception.ClientNoFoundException
import com.norneno.domain.exception.ConnectionException
import com.norneno.domain.exception.DebugErrorException
import com.norneno.domain.exception.DeprecatedApiException
import com.norneno.domain.exception.DeviceBlockedException
import com.norneno.domain.exception.EmptyFoodException
import com.norneno.domain.exception.FindItemException
import com.norneno.domain.exception.FindLocationException
import com.norneno.domain.exception.FindOrderInLastDaysException
import com.norneno.domain.exception.FoodNotStockException
import com.norneno.domain.exception.IncorrectPhoneException
import com.norneno.domain.exception.InfoDeliveryException
import com.norneno.domain.exception.LimitIntervalException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.exception.UnknownException
import com.norneno.domain.exception.WorkTimeException
import com.norneno.domain.exception.WrongCaptchaException
import com.norneno.domain.logging.ErrorLogger
import com.norneno.domain.order.OrderManager
import com.norneno.extensions.getStringRes
import com.norneno.extensions.showDialog
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.base.dialog.ToastBuilder
import com.norneno.presentation.base.dialog.addButton
import com.norneno.presentation.feature.locations.activity.LocationActivity
import javax.inject.Inject
import ru.NorneNo.SmolenskKafeMishka.R

class ErrorHandler(sourceActivity: Activity) {

    /**
     * Filled in init through the app component; only the CartNotArrayException branch uses it.
     */
    @Inject
    lateinit var basket: Basket

    private val activityDelegate = ReferenceDelegate(sourceActivity)
    private val activity by activityDelegate
    /**
     * Shared close action: it ignores the Context it is given and finishes the held activity, or
     * does nothing if that is null.
     */
    private val finishAction: (Context) -> Unit = { activity?.finish() }

    /**
     * The activity's application must be Globals; otherwise this cast throws ClassCastException
     * during construction.
     */
    init {
        (sourceActivity.application as Globals).appComponent.inject(this)
    }

    /**
     * Logging comes first, so an error is recorded even when no activity is left to show it. Types
     * not listed in the when are only logged. If one exception type extends another, the first
     * matching branch wins.
     */
    fun handleError(error: Throwable) {
        ErrorLogger.log(error)
        when (error) {
            is DeviceBlockedException -> showBlockedDialog(error.blockTime(), error.phone())
            is ChainNotWorkException -> showErrorDialog(R.string.error_firm_off, finishAction)
            is DebugErrorException -> showDebugError(error)
            is DeprecatedApiException -> showApiNotSupported()
            is FindItemException -> showFindItemError(error)
            is FindLocationException -> showErrorDialog(R.string.error_find_district_branch) { LocationActivity.start(it) }
            is ClientNoFoundException -> showErrorDialog(R.string.error_find_client, finishAction)
            is InfoDeliveryException -> showDeliveryInfo()
            is CartNotArrayException -> showErrorDialog(R.string.error_cart_not_array) { basket.clear() }
            is WorkTimeException -> showErrorDialog(R.string.error_work_time, finishAction)
            is ConnectionException -> showErrorDialog(R.string.error_connection, finishAction)
            is LimitIntervalException -> showMessageDialog(error.message ?: "", null)
            is UnknownException -> showUnknownError(error)
            is FindOrderInLastDaysException -> showErrorDialog(R.string.error_find_order_in_last_days, null)
            is FoodNotStockException -> showFoodNotInStock(error)
            is EmptyFoodException -> showErrorDialog(R.string.error_empty_foods, finishAction)
            is IncorrectPhoneException -> showErrorDialog(R.string.error_incorrect_phone, null)
            is WrongCaptchaException -> showErrorDialog(R.string.general_error_captcha, null)
            is SessionNotFountException -> clearSession()
        }
    }

    private fun showBlockedDialog(timeToOpen: String?, number: String?) {
        activity?.run {
            // A missing or non-numeric block time becomes -1. That value both fills the message
            // and selects the dialog without a call button: "15" gives 15, "abc" gives -1.
            val time = timeToOpen?.toIntOrNull() ?: -1
            val message = String.format(getStringRes(R.string.error_user_blocked), time)

            // The call button is offered only when the time is known and the phone is non-empty;
            // otherwise the dialog has just a close button.
            if (time != -1 && !number.isNullOrEmpty()) {
                showDialog(message, isCancelable()) {
                    addButton(R.string.general_call, false) {
                        // Opening a tel: URI needs an app that handles ACTION_VIEW for it. Without
                        // one, a notice dialog replaces the call and the exception is logged.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse("tel:$number")
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            showDialog(R.string.error_not_call_applications) {
                                addButton { }
                            }
                            ErrorLogger.log(e)
                        }
                    }
                    // this@run is the activity, passed as the Context that finishAction ignores.
                    addButton(R.string.general_close) { finishAction(this@run) }
                }
            } else {
                showDialog(message) {
                    addButton(R.string.general_close) { finishAction(this@run) }
                }
            }
        }
    }

    /**
     * Debug and unknown errors both put the exception message into their template and finish the
     * activity once the button is pressed.
     */
    private fun showDebugError(error: DebugErrorException) {
        val message = String.format(getStringRes(R.string.error_debug), error.message)
        showMessageDialog(message, finishAction)
    }

    private fun showUnknownError(error: UnknownException) {
        val message = String.format(getStringRes(R.string.error_unknown), error.message)
        showMessageDialog(message, finishAction)
    }

    private fun showApiNotSupported() {
        activity?.run {
            // Only a toast is shown; the activity is neither finished nor otherwise changed.
            ToastBuilder(this, R.string.error_not_support_api, true).show()
        }
    }

    private fun showDeliveryInfo() {
        activity?.run {
            // presenter exists only on BaseActivity, so any other activity gets no dialog.
            if (this !is BaseActivity) return
            val startHour = ChainConfig.startHour
            val endHour = ChainConfig.endHour
            val message = String.format(getStringRes(R.string.error_info_delivery), startHour, endHour)
            // The order sync for this presenter is reset before the dialog shows the configured
            // delivery hours and opens the location screen.
            OrderManager.Sync.reset(presenter)
            showMessageDialog(message) { LocationActivity.start(it) }
        }
    }

    private fun showFoodNotInStock(e: FoodNotStockException) {
        activity?.run {
            if (this !is BaseActivity) return
            // The loading state is hidden first so the dialog is not left behind a loader.
            presenter.hideLoading()
            val message = String.format(getStringRes(R.string.error_stock_food), e.foodName(), e.orderedCount(), e.stockCount())
            showMessageDialog(message) {
                // Zero stock reloads the screen, while any positive stock finishes the activity:
                // ordered 3 with stock 0 reloads, and ordered 3 with stock 2 finishes.
                if (e.stockCount() == 0) {
                    reload()
                } else {
                    finish()
                }
            }
        }
    }

    private fun showFindItemError(e: FindItemException) {
        activity?.run {
            if (this !is BaseActivity) return
            presenter.hideLoading()
            val message = String.format(getStringRes(R.string.error_find_item), e.message)
            showMessageDialog(message) { reload() }
        }
    }

    /**
     * Only clears the stored session; nothing is shown and the activity stays open.
     */
    private fun clearSession() {
        SessionPrefs.setSession(null)
    }

    /**
     * resId is the dialog text and there is one button; with a null action, pressing it runs
     * nothing extra.
     */
    private fun showErrorDialog(@StringRes resId: Int, action: ((Context) -> Unit)?) {
        activity?.run {
            showDialog(resId, isCancelable()) {
                addButton { action?.invoke(this@run) }
            }
        }
    }

    private fun showMessageDialog(message: String, action: ((Context) -> Unit)?) {
        activity?.run {
            showDialog(message, isCancelable()) {
                addButton { action?.invoke(this@run) }
            }
        }
    }

    /**
     * Always false, so every dialog that receives this value is built as non-cancelable and the
     * user has to use its button.
     */
    private fun isCancelable(): Boolean {
        return false
    }

}
