/*
 * Pairs a payload of any type with a Usercentrics location value.
 */
package app.location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

internal data class LocationAwareResponse<T>(
    val data: T,
    val location: UsercentricsLocation
)
