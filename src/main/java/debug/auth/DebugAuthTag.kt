/*
 * Exposes the simple class name of DebugAuthManager, computed once, through tag().
 */
package debug.auth

private val TAG = DebugAuthManager::class.java.simpleName
fun tag() = TAG
