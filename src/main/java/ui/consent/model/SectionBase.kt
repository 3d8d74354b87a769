package ui.consent.model

/**
 * Base for items shown in a consent section.
 */
internal sealed class SectionBase
