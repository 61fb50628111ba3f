package com.norneno.data.ws.response

/** The server's time. No member of it is read. */
class TimeSyncResponse : BaseResponse()
