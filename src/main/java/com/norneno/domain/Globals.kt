package com.norneno.domain

import android.app.Application
import com.norneno.domain.di.component.AppComponent

/**
 * The application: holds itself and the component that creates the app's single instances.
 */
class Globals : Application() {

    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        // app is set before the component is built, so anything the component creates can already
        // reach Globals.app.
        app = this
        appComponent = AppComponent(this)
    }

    companion object {
        /**
         * Reading it before onCreate throws.
         */
        lateinit var app: Globals
            private set
    }
}
