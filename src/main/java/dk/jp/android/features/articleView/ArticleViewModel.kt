package dk.jp.android.features.articleView

import androidx.lifecycle.viewModelScope
import app.article.ArticleViewModelResult
import app.auth.AuthManager
import app.auth.ManagerListener
import app.auth3.LoginAwareViewModel
import app.network.bff.BFFRepositoryContract
import app.network.bff.SyncMode
import app.ui.ResultState
import app.ui.SnowplowTracker
import dagger.hilt.android.lifecycle.HiltViewModel
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * One article for the article screen: shown from the cache at once when it is there, then checked
 * against the backend; a newer version is offered through the screen's "updated" callback.
 */
@HiltViewModel
class ArticleViewModel @Inject constructor(
    private val dataRepository: BFFRepositoryContract,
    authManager: AuthManager,
) : LoginAwareViewModel(authManager) {

    private val state = MutableStateFlow(ArticleViewModelResult(ResultState.LOADING))
    /**
     * The screen gets a refresh action and runs it when it chooses to show the newer version.
     */
    private var onArticleUpdated: (suspend (() -> Unit) -> Unit)? = null

    var currentArticleId: String? = null
        private set
    var externalReferer: SnowplowTracker.ReferrerSource? = null
        private set

    val articleState: StateFlow<ArticleViewModelResult> get() = state
    val userAccessData: StateFlow<UserAccessData?> get() = getUserAccessFlow()

    fun isArticleLoaded(): Boolean = state.value.article != null

    /**
     * Loads [articleId]: the cached copy (or, without one, the backend's) is shown first and
     * tracked; a newer copy from the backend is then handed to [onArticleUpdated] as a refresh
     * action.
     */
    fun loadArticle(
        articleId: String,
        referer: SnowplowTracker.ReferrerSource? = null,
        onArticleUpdated: suspend (() -> Unit) -> Unit,
    ) {
        // Pending loads compare against this id, so results for an older id are dropped.
        currentArticleId = articleId
        externalReferer = referer
        this.onArticleUpdated = onArticleUpdated
        // LOADING is set at once, so the previous article is not shown for the new id.
        state.value = ArticleViewModelResult(ResultState.LOADING)
        viewModelScope.launch(Dispatchers.Main) {
            // The cached copy comes first, with the backend as fallback.
            val article = dataRepository.fetchArticle(articleId, SyncMode.OFFLINE_WITH_FALLBACK)
            if (currentArticleId != articleId) return@launch
            // A null article also replaces LOADING.
            state.value = ArticleViewModelResult.create(article, true)
            // The check against the backend is made only when something was shown to compare with.
            if (article != null) refreshArticle()
        }
    }

    /** Asks the backend for a newer version of the shown article. */
    fun refreshArticle() {
        val articleId = currentArticleId ?: return
        // Without a shown article there is no lastModified to compare against.
        val shown = state.value.article ?: return
        viewModelScope.launch(Dispatchers.Main) {
            val fresh = dataRepository.fetchArticle(articleId, SyncMode.ONLINE) ?: return@launch
            // Only a copy that is newer by lastModified is offered.
            if (currentArticleId != articleId || !shown.hasArticleBeenUpdated(fresh.lastModified)) return@launch
            onArticleUpdated?.invoke {
                // The action may run much later, so the id is checked again before the state is
                // replaced.
                if (currentArticleId == articleId) state.value = ArticleViewModelResult.create(fresh, false)
            }
        }
    }

    /** Starts the login of the paywall in the activity. */
    fun requestLogin(activityReference: WeakReference<ArticleListActivity>) {
        viewModelScope.launch(Dispatchers.Main) {
            // get() may be null once the activity is gone.
            authManager.attachActivity(WeakReference<ManagerListener>(activityReference.get()))
        }
    }
}
