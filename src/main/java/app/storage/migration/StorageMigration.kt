/*
 * Base for storage migrations; each targets one version, migrating from the preceding one.
 */
package app.storage.migration

import storage.StorageHolder

internal abstract class StorageMigration(val storageHolder: StorageHolder, val toVersion: Int) {
    val fromVersion: Int
        get() = toVersion - 1

    abstract fun migrate()
}
