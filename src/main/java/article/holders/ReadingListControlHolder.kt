/*
 * Shows and handles the add-to or remove-from reading list control in an article row.
 * `updateReadingListControl` sets the icon and label from the current state and installs a click
 * listener. A click finds the hosting `ArticleListActivity` and runs `handleReadingListClick`.
 * That method checks connectivity and access, reports the new state through `handleUpdate` before
 * the repository call, and reverts it if the toggle fails. On failure it opens a bottom sheet
 * whose retry runs the whole flow again.
 */
package article.holders

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import article.content.Content
import article.content.ReadingListControlContent
import app.dns.NetworkConnectivityMonitor
import app.readinglist.ClearResult
import app.readinglist.ErrorSource
import app.readinglist.ReadingListRepositoryFactory
import app.ui.findArticleListActivity
import app.ui.nullIfBlank
import app.ui.setNoAccessLoggedInVisibility
import app.ui.setMissingInternetConnectionResources
import app.ui.setNoAccessResources
import app.ui.setTechnicalErrorResources
import app.ui2.ReadingListControlBinding
import android.view.View
import dk.jp.android.app.JpApplication
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.utils.JPBottomSheetDialogFragment
import dk.watchmedier.mediawatch.R
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class ReadingListControlHolder(view: View) : ArticleItemHolder(view), View.OnAttachStateChangeListener {
  /**
   * Holds the image url stored by `bind`. It is read only through `this@ReadingListControlHolder`
   * when an add shows the status message, because locals and parameters named `articleId` shadow
   * it elsewhere.
   */
  private var articleId: String? = null

  override fun bind(content: Content) {
    // The article image url for the added-to-reading-list popup; blank is stored as null.
    articleId = (content as ReadingListControlContent).imageUrl?.nullIfBlank()
  }

  override fun onViewAttachedToWindow(v: View) = Unit
  override fun onViewDetachedFromWindow(v: View) = Unit

  fun updateReadingListControl(
    isInReadingList: Boolean,
    handleUpdate: (ClearResult) -> Unit
  ) {
    // The binding is created from `itemView` on every call, so views are looked up from whichever
    // row this holder currently backs.
    val binding = ReadingListControlBinding.bind(this.itemView)
    val context = itemView.context
    val articleId = getContentArticleId()
    // With no article id the whole control is set to GONE and the method returns before any click
    // listener is set.
    if (articleId == null) {
      binding.root.visibility = View.GONE
      return
    }

    if (isInReadingList) {
      binding.icon.setImageDrawable(
        AppCompatResources.getDrawable(context, R.drawable.ic_reading_list_check_icon)
      )
      binding.label.text = context.getString(R.string.article_content_reading_list_control_remove_text)
    } else {
      binding.icon.setImageDrawable(
        AppCompatResources.getDrawable(context, R.drawable.ic_navigation_bottom_reading_list)
      )
      binding.label.text = context.getString(R.string.article_content_reading_list_control_add_text)
    }

    // A blank string resource hides the label, leaving only the icon visible.
    binding.label.isVisible = binding.label.text.isNotBlank()

    // The listener captures `isInReadingList` as it was at this call. The caller must call this
    // method again after each state change, or the next click acts on the old state.
    binding.root.setOnClickListener {
      onReadingListClick(isInReadingList, handleUpdate, articleId, it)
    }
    binding.root.visibility = View.VISIBLE
  }

  private fun showMissingInternetSheet(
    activity: ArticleListActivity,
    readingListSource: ErrorSource,
    tryAgain: suspend () -> Unit
  ) {
    // `showNow` commits the sheet immediately, which must happen on the main thread. The failure
    // paths reach it from the `Dispatchers.Main` launch.
    JPBottomSheetDialogFragment().let {
      it.bottomSheetContentInitializer = { binding ->
        binding.setMissingInternetConnectionResources(
          readingListSource,
          it::dismiss,
          tryAgain
        )
      }
      it.showNow(activity.supportFragmentManager, null)
    }
  }

  private fun showNoAccessSheet(activity: ArticleListActivity) {
    JPBottomSheetDialogFragment().let {
      it.bottomSheetContentInitializer = { binding ->
        binding.setNoAccessResources(it::dismiss) {
          // The view model is read through a weak reference. If it has been cleared, the sheet's
          // action does nothing and the logged-in check yields false.
          val articleViewModel = activity.articleViewModelRef.get() ?: return@setNoAccessResources
          articleViewModel.authManager?.attachActivity(it)
        }
        binding.setNoAccessLoggedInVisibility {
          activity.articleViewModelRef.get()?.isLoggedIn() ?: false
        }
      }
      it.showNow(activity.supportFragmentManager, null)
    }
  }

  private fun showTechnicalErrorSheet(
    activity: ArticleListActivity,
    readingListSource: ErrorSource,
    tryAgain: suspend () -> Unit
  ) {
    JPBottomSheetDialogFragment().let {
      it.bottomSheetContentInitializer = { binding ->
        binding.setTechnicalErrorResources(
          readingListSource,
          it::dismiss,
          tryAgain
        )
      }
      it.showNow(activity.supportFragmentManager, null)
    }
  }

  /**
   * Maps the current state to the attempted action: an article already in the list is being
   * removed, so it yields REMOVE.
   */
  private fun getReadingListAction(isInReadingList: Boolean) =
    if (isInReadingList) ErrorSource.REMOVE else ErrorSource.ADD

  /**
   * `coroutineScope` plus `suspendCoroutine` keeps the caller suspended until the work launched on
   * Main resumes the continuation. Each of the three exit paths resumes it exactly once.
   */
  private suspend fun handleReadingListClick(
    isInReadingList: Boolean,
    handleUpdate: (ClearResult) -> Unit,
    articleId: String,
    activity: ArticleListActivity
  ): Unit = coroutineScope {
    // Suspends until the work launched on the main thread has been handled
    suspendCoroutine<Unit> { continuation ->
      launch(Dispatchers.Main) {
        val repository = ReadingListRepositoryFactory(activity.applicationContext).create()
        val readingListSource = getReadingListAction(isInReadingList)
        // The offline check runs only for a supported repository. An unsupported one goes straight
        // to the access check.
        if (
          repository.isSupported() &&
          !NetworkConnectivityMonitor.isConnected()
        ) {
          showMissingInternetSheet(
            activity,
            readingListSource
          ) {
            // Retry repeats the whole flow with the same pre-click state, including the
            // connectivity and access checks.
            handleReadingListClick(isInReadingList, handleUpdate, articleId, activity)
          }
          continuation.resume(Unit)
          return@launch
        }

        if (!repository.hasAccess()) {
          showNoAccessSheet(activity)
          continuation.resume(Unit)
          return@launch
        }

        // Flip the UI before the repository call
        if (!isInReadingList) {
          // For example, adding an article: the status message appears and `handleUpdate` gets
          // IS_IN_READING_LIST before `toggleArticle` returns.
          activity.showStatusMessage(this@ReadingListControlHolder.articleId)
          handleUpdate(ClearResult.IS_IN_READING_LIST)
        } else {
          activity.hideStatusMessage()
          handleUpdate(ClearResult.IS_NOT_IN_READING_LIST)
        }

        val (result, error) = repository.toggleArticle(articleId)
        // A source reported by the repository takes precedence for the error sheet. Otherwise ADD
        // or REMOVE is derived from the state.
        val source = error ?: getReadingListAction(isInReadingList)
        if (
          result == ClearResult.UNAUTHORIZED ||
          result == ClearResult.MISSING_INTERNET_CONNECTION ||
          result == ClearResult.FAILED
        ) {
          // Restore the UI to the state before the click
          if (!isInReadingList) activity.hideStatusMessage()
          // Sends the pre-click state. Only an add hides the status message here; a failed remove
          // does not show it again.
          handleUpdate(
            if (isInReadingList) ClearResult.IS_IN_READING_LIST else ClearResult.IS_NOT_IN_READING_LIST
          )
        }
        // ADDED, REMOVED and any other result are passed to `handleUpdate` unchanged. For example,
        // a successful add sends IS_IN_READING_LIST first and then ADDED.
        when (result) {
          ClearResult.UNAUTHORIZED ->
            showNoAccessSheet(activity)

          ClearResult.MISSING_INTERNET_CONNECTION ->
            showMissingInternetSheet(
              activity,
              source
            ) {
              handleReadingListClick(isInReadingList, handleUpdate, articleId, activity)
            }

          ClearResult.FAILED ->
            showTechnicalErrorSheet(
              activity,
              source
            ) {
              handleReadingListClick(isInReadingList, handleUpdate, articleId, activity)
            }

          ClearResult.ADDED,
          ClearResult.REMOVED ->
            handleUpdate.invoke(result)

          else ->
            handleUpdate.invoke(result)
        }
        continuation.resume(Unit)
      }
    }
  }

  private fun onReadingListClick(
    isInReadingList: Boolean,
    handleUpdate: (ClearResult) -> Unit,
    articleId: String,
    view: View
  ) {
    // The work runs on the scope that `JpApplication` provides. If the view's context yields no
    // `ArticleListActivity`, the click does nothing.
    JpApplication.getInstanceOrCreate().getCoroutineScope().launch {
      view.context.findArticleListActivity()?.let { activity ->
        handleReadingListClick(isInReadingList, handleUpdate, articleId, activity)
      }
    }
  }
}
