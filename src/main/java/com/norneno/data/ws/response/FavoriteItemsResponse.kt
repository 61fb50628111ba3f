package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

/** The ids of the client's favourite foods. */
class FavoriteItemsResponse : BaseResponse() {
    /**
     * Null when favorite_ids is missing, which differs from an empty list.
     */
    @SerializedName("favorite_ids")
    var favoriteIds: List<Int>? = null
}
