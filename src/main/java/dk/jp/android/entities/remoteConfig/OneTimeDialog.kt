/*
 * Serializable data holder for one dialog entry; start and end stay unparsed strings.
 */
package dk.jp.android.entities.remoteConfig

import kotlinx.serialization.Serializable

@Serializable
data class OneTimeDialog(
    val uuid: String,
    val title: String,
    val start: String,
    val end: String,
    val body: String,
    val priority: Int
)
