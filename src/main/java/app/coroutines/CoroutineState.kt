/*
 * Three states a suspending call can be in, one of which is the suspension marker.
 */
package app.coroutines

enum class CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
