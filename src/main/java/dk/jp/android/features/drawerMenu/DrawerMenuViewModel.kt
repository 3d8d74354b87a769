/*
 * Builds the drawer menu list from menus pushed by the data repository, which this view model
 * registers with as a weakly held listener when it is created. Each menu gets a login entry added
 * at the front. The list is then filtered to whitelisted section types, minus free frontpage
 * leaves, and emitted into a StateFlow that the UI reads through getMenuState.
 */
package dk.jp.android.features.drawerMenu

import android.content.Context

import app.auth.AuthManager
import app.network.bff.BFFRepositoryContract
import app.ui.containsIgnoreCase
import app.ui.getTagName
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.common.JPLog

import dk.watchmedier.mediawatch.R

import app.auth3.LoginAwareViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import java.lang.ref.WeakReference

import kotlin.coroutines.EmptyCoroutineContext

import app.menu.MenuChangedListener

@HiltViewModel
class DrawerMenuViewModel @Inject constructor(dataRepository: BFFRepositoryContract,authManager: AuthManager) : LoginAwareViewModel(authManager),MenuChangedListener {
    private val menuWhiteList: Array<String> = getAppContext().resources.getStringArray(R.array.menu_white_list)
    private val freePageUrls = listOf(
        "frontpage/free",
        "frontpage_free",
    )
      /**
       * Added at the front of every menu; isLoginSection compares against it with ==.
       */
      val loginSection = SectionsItem(
        type = "blank_login",
        titleStringResource = R.string.login
    )
    private val menuState: MutableStateFlow<List<SectionsItem>> = MutableStateFlow(listOf())

    init {
        dataRepository.bindPresenter(WeakReference(this))
    }

    override fun onMenuChanged(menu: Menu?) {
        // A null menu leaves the previous menu state unchanged.
        if(menu == null){
            JPLog.log(this@DrawerMenuViewModel.getTagName(),"GOT AN EMPTY MENU")
            return
        }
        JPLog.log(this@DrawerMenuViewModel.getTagName(),"GOT A NEW MENU..... $menu")
        val theMenu = mutableListOf<SectionsItem>()
        theMenu.add(loginSection)
        theMenu.addAll(menu.sections ?: mutableListOf())
        // The login entry goes through this filter too, so it appears only if "blank_login" is in
        // the whitelist.
        val cleanMenu = theMenu.filter(::isVisibleSection)
        // Emission runs in a new scope on Dispatchers.Default that nothing owns, so it is not
        // cancelled with the view model.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default){ menuState.emit(cleanMenu) }
    }

    /**
     * A leaf has null or empty children. For example, url "Frontpage/free/x" with no children
     * matches, because case is ignored.
     */
    private fun isFreeFrontpageLeaf(section: SectionsItem): Boolean =
        section.children.isNullOrEmpty() &&
                startsWithAny(freePageUrls, section.url)

    private fun startsWithAny(list: List<String>, url: String?) =
        list.any { url?.startsWith(it, ignoreCase = true) == true }

    // Whitelisted section types, except free frontpage leaves
    private fun isVisibleSection(section: SectionsItem): Boolean =
        menuWhiteList.containsIgnoreCase(section.type.orEmpty()) &&
                !isFreeFrontpageLeaf(section)
    fun isLoginSection(section: SectionsItem?): Boolean{
        return section != null && section == loginSection
    }
    fun getAppContext() : Context{
        return JpApplication.getInstanceOrCreate().applicationContext
    }
    fun getMenuState():StateFlow<List<SectionsItem>>{
        return menuState
    }
}
