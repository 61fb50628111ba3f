package com.norneno.data.ws.response

/** The chain's about page data. No member of it is read. */
class AboutResponse : BaseResponse()
