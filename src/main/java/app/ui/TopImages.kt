package app.ui

import dk.jp.android.entities.capi.article.TopImagesItem

/**
 * The top images that have a small or a big url to show.
 */
fun List<TopImagesItem>.filterImages(): List<TopImagesItem> =
    filter { !it.small?.url.isNullOrBlank() || !it.big?.url.isNullOrBlank() }
