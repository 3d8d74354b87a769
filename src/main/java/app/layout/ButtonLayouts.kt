package app.layout

import models.ButtonConfig

internal class ButtonLayouts(
    val acceptAll: ButtonConfig? = null,
    val denyAll: ButtonConfig? = null,
    val saveSettings: ButtonConfig? = null,
    val okButton: ButtonConfig? = null,
    val manageSettings: ButtonConfig? = null,
) {
    /**
     * One row per group; deny and accept share a row, and missing buttons give a null row.
     */
    fun getPrimaryLayout(): List<List<ButtonConfig>?> = listOf(
        copyButtons(denyAll, acceptAll),
        copyButtons(okButton),
        copyButtons(saveSettings),
        copyButtons(manageSettings),
    )

    /**
     * A single row holding every present button, or a list containing null if none are set.
     */
    fun getSecondaryLayout(): List<List<ButtonConfig>?> =
        listOf(copyButtons(manageSettings, okButton, saveSettings, denyAll, acceptAll))

    /**
     * Returns a list of copies of the provided [buttons], removing any null values and always
     * producing new [ButtonConfig] instances, or null if no buttons remain.
     */
    private fun copyButtons(vararg buttons: ButtonConfig?): List<ButtonConfig>? =
        buttons.filterNotNull().map {
            // Fresh instances keep callers from sharing or mutating the configs held here.
            ButtonConfig(
                text = it.text(),
                action = it.action(),
                style = it.style(),
            )
        }.takeIf { it.isNotEmpty() }
}
