/*
 * Immutable bundle of a nullable context, UI data, consent manager and view handlers.
 */
package app.seltenia

import android.content.Context
import app.consent2.ViewHandlers
import uidata.UiData
import ui.ConsentManager

internal data class SelteNiaHolder(
    val context: Context?,
    val data: UiData,
    val consentManager: ConsentManager,
    val viewHandlers: ViewHandlers
)
