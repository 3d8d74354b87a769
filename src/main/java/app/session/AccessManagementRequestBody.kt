package app.session

import okhttp3.RequestBody

/**
 * The JSON body (the user's tokens and device information) that the backend's access-managed calls
 * are posted with.
 */
typealias AccessManagementRequestBody = RequestBody
