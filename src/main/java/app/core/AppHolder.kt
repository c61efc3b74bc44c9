package app.core

import android.app.Application
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity

/**
 * Holds the application from its onCreate on, and the activity in front (kept by
 * AppActivityCallbacks) for dialogs raised outside a screen, such as network errors.
 */
object AppHolder {
    lateinit var application: Application

    var currentActivity: FragmentActivity? = null

    fun init(application: Application) {
        this.application = application
    }

    fun getString(@StringRes resId: Int): String = application.getString(resId)
}
