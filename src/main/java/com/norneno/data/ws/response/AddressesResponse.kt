package com.norneno.data.ws.response

/** The client's saved addresses. No member of it is read. */
class AddressesResponse : BaseResponse()
