/*
 * Section card with optional title, description and link, plus tags that default to an empty list.
 */
package ui.consent.model

import app.common.Link

internal class InfoCard(
    val title: String? = null,
    val description: String? = null,
    val link: Link? = null,
    val tags: List<String> = emptyList()
) : SectionBase()
