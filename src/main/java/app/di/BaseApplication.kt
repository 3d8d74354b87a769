package app.di

import android.app.Application
import app.bff.BFFService

/**
 * The base of the app's Application: what every app of this code base tells about itself.
 */
abstract class BaseApplication : Application() {
    /** The name and identifier this app sends as the calling app. */
    abstract fun getCallingAppInformation(): BFFService
}
