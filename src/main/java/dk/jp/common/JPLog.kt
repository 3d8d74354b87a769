/*
 * Wraps android.util.Log so that logcat output appears only when enableLogging is true. The
 * message methods write at their level under the given tag, or "JPLog" when it is null, and do
 * nothing otherwise. The exception methods print the message and stack trace at debug level when
 * logging is on; otherwise they record the throwable to Crashlytics if an instance is given. The
 * short aliases each route to one of these functions.
 */
package dk.jp.common

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.AppConfig

/**
 * This class logs messages to logcat only when logging is enabled.
 * When logging is disabled, exceptions are recorded through Firebase Crashlytics instead.
 *
 * @constructor Create empty JPLog
 */
class JPLog {

    companion object {
        private const val defaultTag = "JPLog"
        /**
         * Read once, when the companion object is first initialised.
         */
        private val enableLogging = AppConfig.isDebugAndroidStudio

        fun logException(
            crashlytics: FirebaseCrashlytics?,
            tag: String?,
            exception: Throwable,
            logMessage: String = ""
        ) {
            if (enableLogging) {
                // Parts are joined with no separator: logMessage "Load failed" and exception
                // message "timeout" give "Load failedtimeout", followed by one stack frame per
                // line.
                debug(
                    tag,
                    logMessage + exception.message + "\n" + exception.stackTrace.joinToString("\n")
                )
            } else {
                // The tag and logMessage are not sent here; a null crashlytics means nothing is
                // recorded.
                crashlytics?.recordException(exception)
            }
        }

        /**
         * The d, e and reportException exception variants behave identically, all reaching
         * logException and logging at debug level.
         */
        fun d(crashlytics: FirebaseCrashlytics?, tag: String?, exception: Throwable, logMessage: String = "") =
            logException(crashlytics, tag, exception, logMessage)

        fun e(crashlytics: FirebaseCrashlytics?, tag: String?, exception: Throwable, logMessage: String = "") =
            logException(crashlytics, tag, exception, logMessage)

        fun reportException(crashlytics: FirebaseCrashlytics?, tag: String?, exception: Throwable, logMessage: String = "") =
            logException(crashlytics, tag, exception, logMessage)

        /**
         * This e overload is told apart from the exception variant by its parameter list and logs
         * at error level.
         */
        fun e(tag: String?, msg: String) = error(tag, msg)

        fun logError(tag: String?, msg: String) = error(tag, msg)

        fun w(tag: String?, msg: String) = warning(tag, msg)

        /**
         * f logs at info level.
         */
        fun f(tag: String?, msg: String) = info(tag, msg)

        fun log(tag: String?, msg: String) = debug(tag, msg)
        fun info(messageTag: String?, message: String) {
            if (enableLogging) {
                Log.i(messageTag ?: defaultTag, message)
            }
        }

        fun debug(messageTag: String?, message: String) {
            if (enableLogging) {
                Log.d(messageTag ?: defaultTag, message)
            }
        }

        fun warning(messageTag: String?, message: String) {
            if (enableLogging) {
                Log.w(messageTag ?: defaultTag, message)
            }
        }

        fun error(messageTag: String?, message: String) {
            if (enableLogging) {
                Log.e(messageTag ?: defaultTag, message)
            }
        }
    }
}
