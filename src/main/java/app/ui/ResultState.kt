package app.ui

/**
 * State of an action.
 */
enum class ResultState { SUCCESSFUL, LOADING, ERROR }
