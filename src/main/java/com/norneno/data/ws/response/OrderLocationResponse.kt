package com.norneno.data.ws.response

/** Where an order's courier is. No member of it is read. */
class OrderLocationResponse : BaseResponse()
