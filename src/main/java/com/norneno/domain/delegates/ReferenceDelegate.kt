package com.norneno.domain.delegates

import java.lang.ref.WeakReference
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A property that holds its value weakly: it reads null once the value has been collected.
 */
class ReferenceDelegate<T>(value: T) : ReadOnlyProperty<Any?, T?> {
    /**
     * The delegate does not keep the value alive, so readers must expect null.
     */
    private val reference = WeakReference(value)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()
}
