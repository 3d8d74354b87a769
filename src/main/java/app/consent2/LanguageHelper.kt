/*
 * Converts language codes to Locales, names a language in its own locale, and picks the closest
 * available code for a target locale.
 */
package app.consent2

import java.util.Locale

internal class LanguageHelper {

    fun getDisplayLanguageName(isoCode: String): String {
        val locale = toLocale(isoCode)

        // Uses the locale itself as the display locale and titlecases only the first character.
        return locale.getDisplayName(locale).replaceFirstChar { if (it.isLowerCase()) it.titlecase(locale) else it.toString() }
    }

    fun toLocale(fullLanguageCode: String): Locale {
        val parts = fullLanguageCode.split(SeparatorRegex.separatorPattern)

        // A missing first or second part becomes an empty string, so a code without a region gives
        // an empty country.
        return Locale(parts.getOrElse(0) { "" }, parts.getOrElse(1) { "" })
    }

    /**
     * Returns the first entry matching both language and country. Failing that, it returns the
     * first entry with the same language, and null otherwise. For German/Austria with entries for
     * German/Germany and then German/Austria, the Austria entry wins.
     */
    fun findMatchingLanguage(targetLocale: Locale, availableLanguages: List<String>): String? {
        // First try exact match (locale + region)
        val exactMatch = availableLanguages.find { lang ->
            val locale = toLocale(lang)
            targetLocale.language == locale.language && targetLocale.country == locale.country
        }

        if (exactMatch != null) {
            return exactMatch
        }

        // Then try same language only (ignore region differences)
        val languageOnlyMatch = availableLanguages.find { lang ->
            val locale = toLocale(lang)
            targetLocale.language == locale.language
        }

        return languageOnlyMatch
    }

    fun getDefaultLocale(): Locale = Locale.getDefault()
}
