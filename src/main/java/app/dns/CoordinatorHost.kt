/*
 * Declares how a host exposes its content view and an optional coordinator layout.
 */
package app.dns

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

interface CoordinatorHost {
    fun getContentView(): View
    fun getCoordinatorLayout(): CoordinatorLayout?
}
