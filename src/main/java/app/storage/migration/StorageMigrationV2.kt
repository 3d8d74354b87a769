/*
 * Migration to version 2 changes nothing in storage; migrate is empty.
 */
package app.storage.migration

import storage.StorageHolder

internal class StorageMigrationV2(storageHolder: StorageHolder) : StorageMigration(storageHolder, 2) {
    override fun migrate() {}
}
