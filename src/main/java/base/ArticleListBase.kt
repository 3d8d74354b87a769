package base

import android.view.View
import app.auth.ManagerListener
import app.auth3.BaseActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Base of the launcher activity: the host of the snackbar helpers (CoordinatorHost) and the
 * activity role the auth manager logs in through (ManagerListener).
 */
abstract class ArticleListBase : BaseActivity(), ManagerListener {

    /**
     * Returning null is allowed: getContentView then falls back to android.R.id.content.
     */
    abstract fun getBottomNavigation(): BottomNavigationView?

    abstract fun closeDrawer()

    abstract fun openReadingList(title: String?)

    /**
     * Snackbars are anchored above the bottom navigation, or to the window's content without it.
     */
    override fun getContentView(): View = getBottomNavigation() ?: findViewById(android.R.id.content)
}
