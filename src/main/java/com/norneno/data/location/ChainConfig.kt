package com.norneno.data.location

import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.extensions.integerRes
import com.norneno.extensions.getStringRes
import ru.NorneNo.SmolenskKafeMishka.R
import java.util.Calendar
import java.util.TimeZone

/**
 * Конфигуратор чейна
 */
object ChainConfig : BasePrefs() {

    /** Значение Country */
    private var cachedCountry: Country? = null
        get() = field ?: getObject("KEY_1", Country::class.java).also { field = it }
        set(value) {
            field = value
            // The value is kept in memory and written to prefs; the getter reads prefs back only
            // while the field is empty.
            putString("KEY_1", serialize(value))
        }

    /** Страна (локация Country) */
    var country: Country?
        get() = cachedCountry
        set(value) {
            cachedCountry = value
        }

    /** Имя префов */
    override fun getPrefsName(): String = "location_pref"

    /**
     * The caches are cleared after super.reset() because their setters write to prefs again.
     * Clearing stores a serialized null for the country and the text "null" as the city and
     * district ids.
     */
    override fun reset() {
        getZoneName()
        getChainId()
        super.reset()
        cachedCountry = null
        cachedCity = null
        cachedDistrict = null
    }

    val apiUrl: String
        get() = String.format("https://%1\$s.service.example/api/main/v17/", getZoneName())

    // region === Location ===

    /** Текст для валюты в зависимости от версии SDK */
    val currencyText: String
        get() = if (SDK_INT < LOLLIPOP) currencyShort else currencySymbol

    /** Короткая валюта */
    private val currencyShort: String
        get() = country?.currency?.currencyText?.short.orEmpty()

    /** Символ/Аббревиатура валюты */
    private val currencySymbol: String
        get() = country?.currency?.currencyText?.symbol.orEmpty()

    /** Код валюты */
    val currencyCode: String
        get() = country?.currency?.code.orEmpty()

    /** Текст баллов для разных версий sdk */
    val bonusCurrencyText: String
        get() = if (SDK_INT < LOLLIPOP) country?.bonusCurrency?.text.orEmpty()
                else country?.bonusCurrency?.symbol.orEmpty()

    /** Точность округления */
    val currencyRound: Int
        get() = country?.currency?.round ?: 0

    /** Точность округления баллов */
    val bonusCurrencyRound: Int
        get() = country?.bonusCurrency?.round ?: 0

    /** Формат даты */
    val dateFormat: String
        get() = country?.format?.date ?: "HH:mm dd/MM/yyyy"

    /** Формат даты без времени */
    val timeFormat: String
        get() = dateFormat.replace("HH:mm", "").replace("a", "").trim()

    /** Формат суммы */
    val costFormat: String
        get() = country?.format?.cost.orEmpty()
    // endregion

    // region === City ===

    /** Значение City */
    private var cachedCity: City? = null
        get() {
            // The city is resolved from the stored id against the current country's city list, so
            // it stays null until the country is loaded. A miss is not cached and is retried on
            // the next read.
            field?.let { return it }
            val id = getString("KEY_2", null) ?: return null
            return country?.cityList?.firstOrNull { it.id.toString() == id }
                .also { field = it }
        }
        set(value) {
            field = value
            // A null city is stored as the text "null", which matches no id, so the getter returns
            // null.
            putString("KEY_2", value?.id.toString())
        }

    /** Значение City */
    var city: City?
        get() = cachedCity
        set(value) {
            cachedCity = value
        }

    /** Адрес самовывоза */
    val pickupAddresses: List<PickupAddress>?
        get() = city?.pickupAddresses

    /** Идентификатор филиала */
    val branchId: Int
        get() = city?.branchId ?: 0

    /** Идентификатор города */
    val cityId: Int
        get() = city?.id ?: 0

    /**
     * Возвращает идентификатор чейна
     *
     * @param isIgnoreForce - вернуть идентификатор чейна из ресурсов сборки.
     */
    fun getChainId(isIgnoreForce: Boolean = false): Int =
        if (isIgnoreForce) R.integer.point_chain_id.integerRes
            else city?.chainId ?: R.integer.point_chain_id.integerRes

    /** Часовой пояс */
    val timeZone: TimeZone
        get() = TimeZone.getTimeZone(city?.timeZone ?: TimeZone.getDefault().id)

    /** Google Pay merchant id of the city */
    val merchantId: String
        get() = city?.merchantId.orEmpty()

    fun onZoneChanged(zone: String) {
    }

    fun onBranchChanged(branchId: Int) {
    }
    // endregion

    // region === District ===

    /** Значение District */
    private var cachedDistrict: District? = null
        get() {
            // Same lookup as the city, against the selected city's districts. Changing the city
            // does not clear a district already cached here.
            field?.let { return it }
            val id = getString("KEY_3", null) ?: return null
            return city?.districts?.find { it.id.toString() == id }
                .also { field = it }
        }
        set(value) {
            field = value
            putString("KEY_3", value?.id.toString())
        }

    /** Значение District */
    var district: District?
        get() = cachedDistrict
        set(value) {
            cachedDistrict = value
        }

    /** Идентификатор района */
    val districtId: Int
        get() = district?.id ?: 0

    /** Информация о доставке */
    val deliveryInfo: DeliveryInfo?
        get() = district?.deliveryInfo

    /** Delivery hours of today in the city's time zone, null when there is no delivery today */
    private val todayDelivery: TimePeriod?
        get() = deliveryInfo?.workTime?.periodOf(Calendar.getInstance(timeZone).get(Calendar.DAY_OF_WEEK))

    /** Start of today's delivery, "HH:mm" */
    val startHour: String
        get() = todayDelivery?.startText.orEmpty()

    /** End of today's delivery, "HH:mm" */
    val endHour: String
        get() = todayDelivery?.endText.orEmpty()

    /** Выбраны ли чейн, филиал и район */
    val isDeliveryAvailable: Boolean
        get() = getChainId() > 0 && branchId > 0 && districtId > 0 && district != null

    /** Доступно ли отображение номера телефона в маске. */
    private val isPhoneMaskEnabled: Boolean
        get() = SettingsPrefs.regionalSettings?.info?.phoneMask ?: false

    /** Возвращает зону страны или зону из ресурсов сборки */
    fun getZoneName(isIgnoreForce: Boolean = false): String =
            if (isIgnoreForce) R.string.point_zone.getStringRes()
            else country?.zone ?: R.string.point_zone.getStringRes()

    /**
     * Возвращает маску номера телефона
     *
     * @param isIgnoreForce - вернуть маску, даже если настройка [isPhoneMaskEnabled] выключена.
     */
    fun getPhoneMask(isIgnoreForce: Boolean): String? =
        if (isPhoneMaskEnabled || isIgnoreForce)
            /**
             * Turns the underscore mask into a bracketed digit mask, e.g. "(___) ___-____" becomes
             * "([000]) [000] [0000]".
             */
            country?.phoneRule?.mask?.replace("(", "([")?.replace(")", "]) ")?.replace(" _", "[0")?.replace("_", "0")?.replace("-", "] [")?.plus("]")
            else null

    /**
     * Возвращает регулярное выражение маски номера телефона
     *
     * @param isIgnoreForce - вернуть выражение, даже если настройка [isPhoneMaskEnabled] выключена.
     */
    fun getPhoneRegex(isIgnoreForce: Boolean = false) =
        if (isPhoneMaskEnabled || isIgnoreForce)
            /**
             * The regex is returned as the country gives it, unlike the mask, which is rewritten.
             */
            country?.phoneRule?.regularExpression
            else null
    // endregion
}
