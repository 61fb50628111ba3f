package com.norneno.data.ws.response

/** The branches of a district. No member of it is read. */
class BranchResponse : BaseResponse()
