/*
 * Creates TimerImpl instances for a timeout given in milliseconds.
 */
package app.timer

import nb.Timer

class TimerFactory {

    fun createTimer(timeoutMillis: Long): Timer =
        TimerImpl(timeoutMillis)
}
