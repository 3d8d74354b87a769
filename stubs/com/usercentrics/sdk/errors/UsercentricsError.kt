// Stand-in for the Usercentrics SDK's error type (com.usercentrics.sdk:usercentrics, not served here):
// see com.usercentrics.sdk.Usercentrics.
package com.usercentrics.sdk.errors

class UsercentricsError(message: String, cause: Throwable? = null) : Exception(message, cause)
