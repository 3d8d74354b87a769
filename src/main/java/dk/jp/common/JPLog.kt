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
         * Read once when the companion is first used, so later changes to the config flag have no
         * effect.
         */
        private val enableLogging = AppConfig.isDebugAndroidStudio

        fun logException(
            firebaseCrashlytics: FirebaseCrashlytics?,
            messageTag: String?,
            throwable: Throwable,
            message: String = ""
        ) {
            // Exceptions go either to logcat or to Crashlytics, never to both.
            if (enableLogging) {
                debug(
                    messageTag,
                    message + throwable.message + "\n" + throwable.stackTrace.joinToString("\n")
                )
            } else {
                // A null Crashlytics instance drops the exception silently in non-logging builds.
                firebaseCrashlytics?.recordException(throwable)
            }
        }
        fun info(messageTag: String?, message: String) {
            if (enableLogging) {
                // A null tag falls back to JPLog.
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
