/*
 * Holds one process-wide atomic boolean, initially false, shared across threads.
 */
package app.article

import java.util.concurrent.atomic.AtomicBoolean

object SharedFlags {
    val flag = AtomicBoolean(false)
}
