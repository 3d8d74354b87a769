/*
 * Keeps the current Usercentrics location atomically, and loadLocation reports whether a stored
 * value was restored.
 */
package location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import java.util.concurrent.atomic.AtomicReference

interface LocationStore {
    fun saveLocation(location: UsercentricsLocation)
    fun loadLocation(): Boolean
    val location: AtomicReference<UsercentricsLocation>
}
