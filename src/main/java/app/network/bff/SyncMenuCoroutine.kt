/*
 * Loads the menu from the mediawatch_menus collection with the given source, stores it in the
 * repository's menu cache and returns true.
 */
package app.network.bff

import com.google.firebase.firestore.Source
import dk.jp.android.entities.capi.menu.Menu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class SyncMenuCoroutine(
    private val repository: FirestoreRepository,
    private val requireResources: Source): suspend () -> Boolean{
    override suspend fun invoke(): Boolean {
        val menusResultDocument = repository.getFirestore()
            .collection("mediawatch_menus").get(requireResources).await()
        val itemCountMeasured = menusResultDocument.size()
        // Exactly one document is expected; any other count throws.
        if(itemCountMeasured == 1){
            val parsedMenu = menusResultDocument.firstOrNull()?.toObject(Menu::class.java)
            // The cache field is written on the main thread.
            withContext(Dispatchers.Main) {
                repository.parsedMenuCache = parsedMenu
            }
        }
        else{
            throw Exception("syncMenu(), resultsize: $itemCountMeasured")
        }
        return true

    }
}
