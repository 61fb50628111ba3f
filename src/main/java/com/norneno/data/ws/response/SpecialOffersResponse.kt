package com.norneno.data.ws.response

/** The chain's special offers. No member of it is read. */
class SpecialOffersResponse : BaseResponse()
