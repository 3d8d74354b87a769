package dk.jp.android.features.articleReadingList

import androidx.lifecycle.viewModelScope
import app.auth.AuthManager
import app.auth.ManagerListener
import app.auth3.LoginAwareViewModel
import app.common.Resource
import app.network.bff.SyncMode
import app.readinglist.ClearResult
import app.readinglist.ReadingListRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The reading-list screen's data: pages of the user's reading list from the repository, and the
 * user's access to the list.
 */
@HiltViewModel
class ReadingListViewModel @Inject constructor(
    private val repository: ReadingListRepository,
    authManager: AuthManager,
) : LoginAwareViewModel(authManager) {

    /** Each sync's result: loading, the page loaded, or the error. */
    fun getListUnReadLater(): Flow<Resource<ReadingListWithOffset>> = repository.syncChannel.receiveAsFlow()

    /**
     * The access flow comes from LoginAwareViewModel; being a StateFlow, it always holds a value.
     */
    fun getAccessDataForPublicationFlow(): StateFlow<UserAccessData> = getUserAccessFlow()

    /** Loads the page at [offset]; the page arrives through [getListUnReadLater]. */
    fun getReadingList(offset: Int, syncMode: SyncMode) {
        // The result is not returned here. The repository sends it to syncChannel, and a channel
        // hands each result to only one collector. The job ends with viewModelScope.
        viewModelScope.launch(Dispatchers.IO) { repository.syncReadingList(offset, syncMode) }
    }

    /** IS_EMPTY or IS_NOT_EMPTY, or UNAUTHORIZED without access; the list is not changed. */
    suspend fun isReadingListEmpty(): ClearResult = repository.isReadingListEmpty()

    /**
     * Suspends while the repository checks access.
     */
    suspend fun hasAccessBlockingToId(): Boolean = repository.hasAccess()

    /** The no-access screen's login button. */
    suspend fun handleCtaEvent(reference: WeakReference<ManagerListener>) {
        // authManager gets the screen only through this weak reference, so it does not keep the
        // screen alive.
        authManager.attachActivity(reference)
    }
}
