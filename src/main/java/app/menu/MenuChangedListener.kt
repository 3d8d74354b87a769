package app.menu

import dk.jp.android.entities.capi.menu.Menu

/**
 * Told each time the repository's parsed menu changes (the drawer's view model listens).
 */
interface MenuChangedListener {
    /**
     * Also called with null, so listeners must handle having no menu.
     */
    fun onMenuChanged(menu: Menu?)
}
