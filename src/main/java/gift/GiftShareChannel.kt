package gift

/**
 * The channel a gift link was shared through, reported when that share fails locally;
 * LIMIT_REACHED when no more gifts may be created.
 */
enum class GiftShareChannel {
    /**
     * LIMIT_REACHED is no channel but travels in the same reports.
     */
    CLIP_BOARD, SMS, MESSENGER, EMAIL, LIMIT_REACHED
}
