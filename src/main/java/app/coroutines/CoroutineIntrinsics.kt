package app.coroutines

public object CoroutineIntrinsics {
    /**
     * Marker value returned by a suspending call that did not complete yet.
     */
    @JvmStatic
    public val COROUTINE_SUSPENDED: Any get() = CoroutineState.COROUTINE_SUSPENDED
}
