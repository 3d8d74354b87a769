/*
 * Describes the consent UI as either a sheet or a positioned popup with optional margins, and maps
 * each to a LayoutType.
 */
package app.consent2

import app.ui.LayoutType

sealed class ConsentUiStyle {
    object Sheet : ConsentUiStyle()

    data class Popup(
        val position: BannerPosition,
        val horizontalMarginInDp: Float? = null,
        val verticalMarginInDp: Float? = null,
    ) : ConsentUiStyle()

    /**
     * Maps presentation style to [LayoutType].
     */
    fun toLayoutType(): LayoutType {
        /**
         * A popup at CENTER maps to POPUP_CENTER; every other position maps to POPUP_BOTTOM.
         */
        return when (this) {
            is ConsentUiStyle.Popup -> if (this.position == BannerPosition.CENTER) LayoutType.POPUP_CENTER else LayoutType.POPUP_BOTTOM
            is ConsentUiStyle.Sheet -> LayoutType.SHEET
        }
    }

    companion object
}
