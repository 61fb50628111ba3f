package com.norneno.data.ws.response

/** A page of the client's past orders. No member of it is read. */
class HistoryOrdersResponse : BaseResponse()
