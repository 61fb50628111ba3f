package com.norneno.data.ws.response

/** The answer to a sent feedback. No member of it is read. */
class FeedbackSendResponse : BaseResponse()
