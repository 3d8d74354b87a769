/*
 * Section of consent history entries with a title and labels for decision, date, yes and no.
 */
package ui.consent.model

internal class ConsentHistorySection(
    val title: String,
    val history: List<HistoryItem>,
    val decisionLabel: String,
    val dateLabel: String,
    val yesConsentLabel: String,
    val noConsentLabel: String
) : SectionBase()
