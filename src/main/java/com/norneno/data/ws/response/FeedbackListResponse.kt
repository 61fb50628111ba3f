package com.norneno.data.ws.response

/** A page of the client's feedback. No member of it is read. */
class FeedbackListResponse : BaseResponse()
