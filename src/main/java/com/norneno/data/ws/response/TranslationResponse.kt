package com.norneno.data.ws.response

/** A translation file. No member of it is read. */
class TranslationResponse : BaseResponse()
