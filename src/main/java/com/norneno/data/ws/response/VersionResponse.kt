package com.norneno.data.ws.response

/** Whether the app version is still supported. No member of it is read. */
class VersionResponse : BaseResponse()
