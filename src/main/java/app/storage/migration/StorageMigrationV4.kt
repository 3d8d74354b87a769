/*
 * Removes the legacy cache entry; all other keys stay as they are.
 */
package app.storage.migration

import storage.StorageHolder

internal class StorageMigrationV4(storageHolder: StorageHolder) : StorageMigration(storageHolder, 4) {
    override fun migrate() {
        storageHolder.storage.remove("cache")
    }
}
