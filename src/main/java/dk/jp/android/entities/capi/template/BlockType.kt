package dk.jp.android.entities.capi.template

/**
 * Ordinal values matter, so append new types after UNKNOWN rather than reordering.
 */
enum class BlockType {
    UNKNOWN,//always first to ensure ordinal=0
    ARTICLE_LIST,
    BANNER,
    RECOMMENDATION_LIST,
    TRACKING_INFO
}
