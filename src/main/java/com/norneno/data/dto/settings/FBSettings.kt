package com.norneno.data.dto.settings

/** The Facebook app of the chain and whether its sign-in is enabled. */
class FBSettings(val appId: String?, val enabled: Boolean)
