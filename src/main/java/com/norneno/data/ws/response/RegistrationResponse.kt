package com.norneno.data.ws.response

/** The answer to a push token registration. No member of it is read. */
class RegistrationResponse : BaseResponse()
