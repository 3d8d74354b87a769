package app.network.bff

import dk.jp.android.entities.capi.menu.Menu
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.bff.BffService
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BFFRepository {
	
	/**
	 * Suspends until the IO job resumes the continuation; a null menu resumes with null, and
	 * failures resume with Unit.
	 */
	suspend fun updateMenu(method: SyncMode) = coroutineScope {
		suspendCoroutine<Unit?> { continuation ->
			launch(Dispatchers.IO) {
				
				val result = try {
					BffService.getMenu(method)?.let { menu: Menu ->
						withContext(Dispatchers.Main) {
							// The parsed menu is applied on the main thread.
							setParsedMenu(menu)
						}
					}
				} catch (e: Exception) {
					// Errors are swallowed; the caller is resumed either way
					Unit
				}
				continuation.resume(result)
				
			}
		}
	}
	
}
