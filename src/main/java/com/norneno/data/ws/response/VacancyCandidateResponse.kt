package com.norneno.data.ws.response

/** The answer to a candidate application: only its error and status are read. */
class VacancyCandidateResponse : BaseResponse()
