/*
 * Extends BaseFragment with a title resource, an onContentReady hook and listener references taken
 * from the host Context, which are held only between onAttach and onDetach.
 */
package com.norneno.presentation.base.fragment

import android.content.Context
import com.norneno.presentation.feature.main.MainListener
import com.norneno.presentation.feature.main.NavigationListener

abstract class BaseMainFragment : BaseFragment() {
    protected var navigationListener: NavigationListener? = null
        private set

    protected var mainListener: MainListener? = null
        private set

    abstract fun getTitleResource(context: Context): Int

    open fun onContentReady() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as? casts leave a listener null when the host does not implement it, so subclasses
        // must null-check both.
        mainListener = context as? MainListener
        navigationListener = context as? NavigationListener
    }

    override fun onDetach() {
        super.onDetach()
        mainListener = null
        navigationListener = null
    }
}
