package com.norneno.data.ws.response

/** A page of the client's bonus operations. No member of it is read. */
class BonusesResponse : BaseResponse()
