package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.settings.FBSettings
import com.norneno.data.dto.settings.RegionalSettings

/** The app settings: the regional settings and the Facebook app. */
class SettingsResponse : BaseResponse() {
    @SerializedName("regional_settings")
    var regionalSettings: RegionalSettings? = null

    /**
     * Read from the "facebook" key; null when the answer has none.
     */
    @SerializedName("facebook")
    var fbSettings: FBSettings? = null
}
