/*
 * Extension that gathers the distinct article ids on one reading-list page.
 */
@file:JvmName("ReadingListWithOffsetKt")

package dk.jp.android.entities.bff.readingList

fun ReadingListWithOffset.getArticleIds(): Set<Int> {
    // Items with a null article id are skipped, and repeated ids collapse into one set entry.
    return readingListItems
        .mapNotNull { readingListItem -> readingListItem.frapiArticle.id }
        .toSet()
}
