package ui.consent.model

import com.usercentrics.sdk.ui.components.l_2

/**
 * Row with an optional consent toggle.
 */
internal class ToggleItem(
    val id: String,
    val name: String,
    val toggle: l_2?
) : SectionBase()
