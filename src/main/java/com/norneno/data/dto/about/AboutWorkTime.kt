package com.norneno.data.dto.about

/** The hours the about screen lists: the text of each day, by Calendar day of week, Monday first. */
class AboutWorkTime(val days: LinkedHashMap<Int, String>)
