package com.norneno.data.ws.response

/** A page of the chain's notifications. No member of it is read. */
class NotificationsResponse : BaseResponse()
