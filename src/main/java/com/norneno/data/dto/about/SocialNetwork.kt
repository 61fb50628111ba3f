package com.norneno.data.dto.about

/** A page of the chain in a social network: its [type] (e.g. "vk", "instagram") and [url]. */
class SocialNetwork(val type: String, val url: String)
