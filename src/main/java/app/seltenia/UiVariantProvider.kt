/*
 * Stores and reads a UI variant, and reports whether one is available.
 */
package app.seltenia

import models.UiVariant

internal interface UiVariantProvider {
    fun setVariant(variant: UiVariant)
    fun getVariant(): UiVariant?
    fun isAvailable(): Boolean
}
