/*
 * Runs a paged article search: a new query replaces the result list, later pages are appended to
 * it, and the list, a teaser text and a view-state name are published as state flows for a screen
 * to observe. Network calls run on the IO dispatcher, while list, teaser and state changes are
 * launched on the main thread. The query flow holds the next-page cursor, and together with
 * searchInProgress it decides through canSearchMore whether another page may be fetched. Items
 * whose titles are marker strings stand in the list for a loading spinner, an end marker or a lost
 * connection.
 */
package app.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dns.NetworkConnectivityMonitor
import app.ui.getTagName
import app.ui.nullIfBlank
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.searchResults.SearchDocsItem
import dk.jp.android.features.shared.StatefullRecyclerView
import dk.jp.common.JPLog
import dk.watchmedier.mediawatch.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import network.bff.BffService

class SearchViewModel : ViewModel() {

    /**
     * Set while a request runs and read by canSearchMore, so a further page is not requested while
     * one is running; onConnectionChanged also clears it.
     */
    val searchInProgress: AtomicBoolean = AtomicBoolean(false)
    val query = MutableStateFlow<String?>(null)
    private val searchDocs = MutableStateFlow<List<SearchDocsItem>>(emptyList())
    private val teaser =
        MutableStateFlow<String?>(JpApplication.getInstanceOrCreate().getString(R.string.search_teaser))
    /**
     * Holds the ViewState name rather than the enum; it starts as EMPTY while the teaser text is
     * shown.
     */
    private val searchState = MutableStateFlow(StatefullRecyclerView.ViewState.EMPTY.name)

    private fun setSearchResults(searchResults: List<SearchDocsItem>, shouldAppend: Boolean = false) {
        // The new list is built from the current value on the main thread, where every change of
        // the list runs in order. Loading and no-connection placeholders are always dropped before
        // the results are added, so an appended page replaces the trailing spinner.
        viewModelScope.launch(Dispatchers.Main) {
            val updatedList = searchDocs.value.toMutableList().apply {
                if (!shouldAppend) {
                    clear()
                }
                removePlaceholders(this)
                addAll(searchResults)
            }
            searchDocs.emit(updatedList)
            // Every list update goes through here and switches the view to NORMAL with a null
            // teaser, even when only a loading row is added.
            changeSearchState(StatefullRecyclerView.ViewState.NORMAL, null)
        }
    }

    private fun showLoadingMore() {
        val loadingItem =
            SearchDocsItem(title = "VIEW_LOADING_MORE")
        // Because it appends through setSearchResults, any earlier spinner or no-connection row is
        // removed first, so at most one of them sits at the end.
        setSearchResults(listOf(element = loadingItem), shouldAppend = true)
    }

    /**
     * Appends at most one marker: VIEW_NO_MORE when the cursor is null and the device is
     * connected, NO_CONNECTION whenever it is offline, and otherwise nothing. For example, with a
     * cursor still present and a connection, the list is left unchanged.
     */
    private fun handleNoMoreResults(isConnected: Boolean) = viewModelScope.launch(Dispatchers.Main) {
        val updatedList = searchDocs.value.toMutableList()
        val searchTermEmptyAndWeHaveConnection = query.value == null && isConnected
        val maybeNoMoreResultsItem = when {
            searchTermEmptyAndWeHaveConnection -> SearchDocsItem (title = "VIEW_NO_MORE")
            !isConnected -> SearchDocsItem(title = "NO_CONNECTION")
            else -> null
        }
        if (maybeNoMoreResultsItem != null && updatedList.add(maybeNoMoreResultsItem)) {
            searchDocs.emit(updatedList)
        }
    }

    fun handleSearchQuery(searchQuery: String) {
        // LOADING is shown before the request starts; the old list stays until results arrive.
        changeSearchState(StatefullRecyclerView.ViewState.LOADING, null)

        val jpApp = JpApplication.getInstanceOrCreate()
        viewModelScope.launch(Dispatchers.IO) {
            searchInProgress.set(true)
            val searchResults = BffService.searchArticles(searchQuery)
            // A null response shows the general error text and ends the coroutine before the
            // cursor is updated.
            if (searchResults == null) {
                changeSearchState(StatefullRecyclerView.ViewState.ERROR, jpApp.getString(R.string.search_general_error))
                return@launch
            }

            // Zero hits shows EMPTY with the query in the message and leaves the list as it is.
            if (searchResults.numFound == 0) {
                changeSearchState(
                    StatefullRecyclerView.ViewState.EMPTY,
                    jpApp.getString(R.string.search_no_results_for, searchQuery)
                )
            } else {
                searchResults.searchDocs?.let { setSearchResults(searchResults = it) }
            }

            // query holds the next-page cursor returned by the service, not the typed text. The
            // service sends a blank cursor after the last page; it is kept as null, which makes
            // canSearchMore false and lets handleNoMoreResults append the end marker.
            query.emit(searchResults.next.nullIfBlank())
            // The end check runs only when something was found, so an empty search gets no end
            // marker.
            if (searchResults.numFound != 0) {
                handleNoMoreResults(true)
            }

            searchInProgress.set(false)
        }
    }

    fun handleStopLoading() = viewModelScope.launch(Dispatchers.Main) {
        val updatedList = searchDocs.value.toMutableList()
        // Emits only when a placeholder was actually removed, so an unchanged list causes no new
        // value.
        if (removePlaceholders(updatedList)) {
            searchDocs.emit(updatedList)
        }
    }

    private object PlaceholderFilter : (SearchDocsItem) -> Boolean {
        override fun invoke(result: SearchDocsItem): Boolean {
            // Only these two titles match, so VIEW_NO_MORE is not removed by this filter.
            return result.title == "VIEW_LOADING_MORE" || result.title == "NO_CONNECTION" }
    }

    private fun removePlaceholders(list: MutableList<SearchDocsItem>): Boolean {
        return list.removeAll(PlaceholderFilter)
    }

    fun onConnectionChanged(isConnected: Boolean) {
        val connected = NetworkConnectivityMonitor.getConnectedFlow().value
        // The passed flag is checked against the monitor's current value. If both report a
        // connection, the next page is loaded. If the monitor reports none, a spinner is added,
        // removed again and replaced by a NO_CONNECTION row; these three launches run in order on
        // the main thread.
        if (isConnected && canSearchMore() && connected) {
            query.value?.let { getMoreResults(it) }
        } else if (isConnected && canSearchMore() && !connected) {
            showLoadingMore()
            handleStopLoading()
            handleNoMoreResults(connected)
            searchInProgress.set(false)
        }
    }

    private fun changeSearchState(state: StatefullRecyclerView.ViewState, text: String?) {
        viewModelScope.launch(Dispatchers.Main) {
            teaser.emit(text)
            searchState.emit(state.name)
        }
    }

    fun getMoreResults(searchQuery: String) {
        viewModelScope.launch(Dispatchers.IO) {
            searchInProgress.set(true)
            showLoadingMore()
            val searchResults = BffService.searchArticles(searchQuery, true)
            // On failure the spinner is removed and the connection is checked. Offline, the list
            // ends with NO_CONNECTION; online, it gets VIEW_NO_MORE only if the cursor is already
            // null.
            if (searchResults == null) {
                JPLog.e(this@SearchViewModel.getTagName(), "Error getting more results")
                searchInProgress.set(false)
                handleStopLoading()
                val connected = NetworkConnectivityMonitor.isConnected()
                handleNoMoreResults(connected)
            } else {
                searchResults.searchDocs?.let {
                    handleStopLoading()
                    setSearchResults(searchResults = it, shouldAppend = true)
                }
                // The cursor is emitted before handleNoMoreResults is called, so that check sees
                // the new value.
                query.emit(searchResults.next.nullIfBlank())

                handleNoMoreResults(true)
                searchInProgress.set(false)
            }
        }
    }

    /**
     * A cursor with no running request gives true; a null cursor or a running request gives false.
     */
    fun canSearchMore() = !searchInProgress.get() && query.value != null

    // region exposed flows

    fun getSearchDocsFlow(): StateFlow<List<SearchDocsItem>> {
        // Returned as read-only StateFlow, so only this view model changes the list.
        return searchDocs
    }

    fun getTeaserFlow(): StateFlow<String?> {
        return teaser
    }

    fun getSearchStateFlow(): StateFlow<String> {
        return searchState
    }

    // endregion
}
