/*
 * Serializable menu model whose getFrontpageIds walks the section tree depth first, collecting ids
 * extracted from item urls into a set seeded with two fixed ids.
 */
package dk.jp.android.entities.capi.menu

import app.dns.nullIfEmpty
import app.ui.extractAnySectionId
import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class Menu(
    var defaultStartPages: DefaultStartPages? = null,
    var sections: List<SectionsItem>? = null
) {

    // Collects the section ids of all items and their nested children.
    private fun getSectionIds(items: List<SectionsItem>): Set<String> =
        items.fold(mutableSetOf()) { ids, section ->
            section.children?.nullIfEmpty()?.let { ids.addAll(getSectionIds(it)) }
            // Urls yielding no id add nothing, and ids repeated across the tree collapse into one
            // set entry.
            section.url?.let { it.extractAnySectionId()?.apply { ids.add(this) } }
            ids
        }


    fun getFrontpageIds(): Set<String> {
        return mutableSetOf("frontpage", "latestNews").apply {
            // With null sections, only the two fixed ids are returned.
            sections?.let {
                val items = getSectionIds(it)
                addAll(items)

            }
        }
    }


}
