package com.norneno.events

/**
 * Keeps the subscribers that are on screen; screens register while started.
 */
object EventBus {
    /**
     * A set, so registering twice keeps one entry, and a single unregister removes it.
     */
    private val subscribers = mutableSetOf<Any>()

    fun register(subscriber: Any) {
        subscribers.add(subscriber)
    }

    fun unregister(subscriber: Any) {
        subscribers.remove(subscriber)
    }

    fun isRegistered(subscriber: Any): Boolean = subscriber in subscribers
}
