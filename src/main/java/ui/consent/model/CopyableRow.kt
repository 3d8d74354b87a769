package ui.consent.model

/**
 * Row with a label and a value that can be copied.
 */
internal class CopyableRow(
    val label: String,
    val value: String,
    val onCopyControllerId: () -> Unit
) : ConsentItem()
