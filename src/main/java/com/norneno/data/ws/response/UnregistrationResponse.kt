package com.norneno.data.ws.response

/** The answer to a push token removal. No member of it is read. */
class UnregistrationResponse : BaseResponse()
