/*
 * Holds the optional flags and labels attached to a front-page article, decoded with
 * kotlinx.serialization; every field is nullable, and only watchMedierName can be reassigned after
 * decoding.
 */
package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so an input missing any of these keys fails to decode unless
 * the Json configuration treats absent nullable fields as null.
 */
@Serializable
data class Markers(
  val blog: Boolean?,
  val breakingNews: Boolean?,
  val contentMarketing: String?,
  val contentSourceFinans: Boolean?,
  val contentSourceJPBusiness: Boolean?,
  val contentSourceOpinion: Boolean?,
  val contentSourcePodcast: Boolean?,
  val contentSourceWatchMedier: String?,
  val feature: Boolean?,
  val forSubscribers: Boolean?,
  val hotStory: Boolean?,
  val lighthouse: Boolean?,
  val lighthouseLabel: LighthouseLabel?,
  val liveBlog: Boolean?,
  val opinionKronik: Boolean?,
  val opinionLeader: Boolean?,
  val review: Review?,
  val stream: Boolean?,
  val updatedTime: String?,
  var watchMedierName: String?
)
