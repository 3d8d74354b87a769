/*
 * Wraps a holder and a UI application in atomic references, so each can be swapped atomically
 * after construction.
 */
package app.seltenia

import java.util.concurrent.atomic.AtomicReference
import ui.UiApplication

internal class UiReferenceHolder(
    uiHolder: SelteNiaHolder,
    uiApplication: UiApplication,
) {
    val uiHolderRef: AtomicReference<SelteNiaHolder> = AtomicReference(uiHolder)
    val uiApplicationRef: AtomicReference<UiApplication> = AtomicReference(uiApplication)
}
