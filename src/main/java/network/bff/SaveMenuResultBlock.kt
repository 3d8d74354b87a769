package network.bff

import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.features.roomStorage.JPRoomDatabase

/**
 * Stores the given menu in the database through instance.
 */
suspend fun saveMenuResultBlock(
    resultMenu: Menu,
    db: JPRoomDatabase,
) {
    instance.saveMenu(resultMenu, db)
}
