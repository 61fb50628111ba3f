package com.norneno.data.ws.response

/** The answer to a favourites update: only its error and status are read. */
class FavoritesUpdateResponse : BaseResponse()
