package com.norneno.data.ws.response

/** The signed-in client's profile, after sign-out, info or update. No member of it is read. */
class ClientInfoResponse : BaseResponse()
