/*
 * Keeps the location in memory and persists each save through the repository, starting from a
 * default UsercentricsLocation.
 */
package location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import repository.LocationRepository
import java.util.concurrent.atomic.AtomicReference

class LocationStoreImpl(private val locationRepository: LocationRepository) : LocationStore {

    override val location = AtomicReference(UsercentricsLocation())

    override fun saveLocation(location: UsercentricsLocation) {
        this.location.set(location)
        locationRepository.saveLocation(location)
    }

    /**
     * Returns true only when the snapshot's a() gives a non-null location whose c() is false. That
     * value is then saved back to memory and to the repository.
     */
    override fun loadLocation(): Boolean {
        val locationSnapshot = locationRepository.loadLocation()
        val storedLocation = locationSnapshot?.a()
        if (storedLocation != null && !storedLocation.c()) {
            saveLocation(storedLocation)
            return true
        }
        return false
    }
}
