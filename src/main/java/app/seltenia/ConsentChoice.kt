/*
 * Lists the four outcomes of a consent interaction, including no interaction.
 */
package app.seltenia

internal enum class ConsentChoice {
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR,
    NO_INTERACTION
}
