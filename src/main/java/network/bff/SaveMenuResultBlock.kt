package network.bff

import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.features.roomStorage.JPRoomDatabase

/**
 * Stores the given menu in the database through BffService.
 */
suspend fun saveMenuResultBlock(
    resultMenu: Menu,
    db: JPRoomDatabase?,
) {
    BffService.run { resultMenu.saveMenu(db) }
}
