/*
 * Builds the navigation drawer menu from the section lists that the view model emits, and hands
 * each tap to the host activity or to the view model. Then it closes the drawer. populateMenu
 * flattens the sections into a list whose indexes are the menu item ids. onNavigationItemSelected
 * uses that list to map a tapped item back to its section. A second flow of user access data keeps
 * the login entry's title and the header's name and IP badge current. The binding exists only
 * between onCreateView and onDestroyView. The host must implement DrawerMenuListener, or attaching
 * fails.
 */
package dk.jp.android.features.drawerMenu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.android.material.navigation.NavigationView
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.components.FragmentComponent
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import dk.watchmedier.mediawatch.R
import app.ui.getTagName
import app.ui.nullIfBlank
import app.ui.asArticleListActivity
import app.dns.nullIfEmpty
import app.ui2.DrawerHeaderBinding
import app.ui2.DrawerMenuBinding
import config.AppConfig.debug_menu_enabled
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class DrawerMenuFragment : Hilt_DrawerMenuFragment() {

    /**
     * Held weakly, so the fragment does not keep the host alive. Set in onAttach only when the
     * host implements DrawerMenuActions, and cleared in onDetach. While it is null, taps still
     * close the drawer but reach no one.
     */
    var listener: WeakReference<DrawerMenuActions>? = null
    private var binding: DrawerMenuBinding? = null
    /**
     * The flattened list from the most recent populateMenu, in menu-id order. updateLoginMenuItem
     * searches it for the login section.
     */
    private var sections: List<SectionsItem> = listOf()

    interface DrawerMenuActions {
        fun onDrawerItemClicked(item: SectionsItem)

        fun onPodcastMenuItemClicked(item: SectionsItem)

        fun onServicePageClicked(item: SectionsItem)

        fun onDebugActionSelected(title: String?)

        fun onLoginClicked()

        fun onBackClicked()

        fun onPodcastShowClicked(item: SectionsItem)
    }

    /**
     * Marker type that onAttach requires the host context to implement.
     */
    interface DrawerMenuListener

    private val viewModel: DrawerMenuViewModel by viewModels()

    /**
     * The group id goes up before any item that follows a section with children or the login
     * section, so each such item starts a new menu group. For example, [A, B(b1, b2), C] gives A
     * id 0 in group 0 and B as a sub menu with id 1 in group 0. Then b1 gets id 2 and b2 gets id
     * 3, both in group 1. C gets id 4 in group 2, and refs is [A, B, b1, b2, C].
     */
    private fun populateMenu(items: List<SectionsItem>) {
        val nav = binding?.navigation ?: return
        // The id of every menu item is its index in refs
        val refs = ArrayList<SectionsItem>()
        nav.menu.clear()
        items.let {
            val size = it.size
            var groupId = 0
            var id = 0
            for (index in 0 until size) {
                val item = items[index]
                val prevItem = if (index > 0) items[index - 1] else null
                val hasChildren = !prevItem?.children.isNullOrEmpty()
                if (hasChildren || viewModel.isLoginSection(prevItem)) {
                    groupId++
                }
                // Shown only if it has at least one podcast_show child. With exactly one show, the
                // entry maps straight to that show, so a tap opens it. Otherwise the entry maps to
                // the podcast menu item itself. The id advances only when an entry is added, which
                // keeps each id equal to its index in refs.
                if (item.type == "podcast_menuitem") {
                    item.children?.let { children ->
                        children.filter { it.type == "podcast_show" }.nullIfEmpty()?.also { podcasts ->
                            nav.menu.add(groupId, id, 0, item.getDisplayTitle(nav.context))
                            refs.add(if (podcasts.size == 1) podcasts.first() else item)
                            id++
                        }
                    }
                } else if (item.children.isNullOrEmpty()) {
                    nav.menu.add(groupId, id, 0, item.getDisplayTitle(nav.context))
                    refs.add(item)
                    id++
                } else {
                    // Children go into the following group, below the sub menu header
                    nav.menu.addSubMenu(groupId++, id++, 0, item.getDisplayTitle(nav.context))?.also { subMenu ->
                        refs.add(item)
                        item.children?.also { children ->
                            children.forEach { child ->
                                subMenu.add(groupId, id++, 0, child.getDisplayTitle(nav.context))
                                refs.add(child)
                            }
                        }
                    }
                }
            }
        }
        sections = refs
        // The menu was just cleared and rebuilt, so the login title and the header are applied
        // again from the current access data.
        onUserAccessChanged()
        nav.setNavigationItemSelectedListener { menuItem ->
            onNavigationItemSelected(refs, menuItem)
        }
    }

    private fun onNavigationItemSelected(sections: List<SectionsItem>, menuItem: MenuItem): Boolean {
        // The item id is used directly as an index into refs. This works because every add to the
        // menu appends to refs and increments id together.
        val section = sections[menuItem.itemId]
        onMenuItemSelected(section)
        return true
    }

    /**
     * Login and logout go to the view model, not the listener. Every other type goes to a listener
     * callback, and the drawer closes in every case.
     */
    private fun onMenuItemSelected(section: SectionsItem) {
        when (section.type) {
            "service_page", "service_page_2", "service_page_3" -> listener?.get()?.onServicePageClicked(section)
            "podcast_show" -> listener?.get()?.onPodcastShowClicked(section)
            "blank_login" -> viewModel.handleLoginLogout(asArticleListActivity())
            "blank_debug" -> listener?.get()?.onDebugActionSelected(section.getDisplayTitle(context))
            "podcast_menuitem" -> listener?.get()?.onPodcastMenuItemClicked(section)
            else -> listener?.get()?.onDrawerItemClicked(section)
        }
        asArticleListActivity()?.closeDrawer()
    }

    private fun updateLoginMenuItem(userData: UserAccessData) {
        val loginItem = sections.firstOrNull { it.type == "blank_login" } ?: return
        // The chosen string resource is stored on the section itself and then applied as the title
        // of the menu's item at index 0.
        loginItem.titleStringResource = if (userData.isLoggedIn) R.string.logout else R.string.login
        val title = loginItem.titleStringResource?.let { getString(it) }
        binding?.navigation?.menu?.getItem(0)?.title = title
    }

    /**
     * Uses header view 0 only when it is a LinearLayoutCompat. Otherwise it returns null, and
     * callers skip all header work.
     */
    fun getHeaderBinding(nav: NavigationView) = nav.getHeaderView(0)?.let {
        if (it is LinearLayoutCompat) {
            DrawerHeaderBinding.bind(it)
        } else {
            null
        }
    }

    private fun bindHeader(headerBinding: DrawerHeaderBinding, userData: UserAccessData) {
        headerBinding.name.apply {
            // When logged in, shows the name unless it is blank, falling back to the email. When
            // logged out, the text is null and the name row is hidden.
            text = if (userData.isLoggedIn) {
                userData.nameOfUser?.nullIfBlank() ?: userData.emailOfUser
            } else {
                null
            }
            if (!text.isNullOrBlank()) {
                visibility = View.VISIBLE
                headerBinding.nameLayout.visibility = View.VISIBLE
            } else {
                headerBinding.nameLayout.visibility = View.GONE
            }
        }
        headerBinding.ipAccess.visibility = if (userData.hasIPAccess) View.VISIBLE else View.GONE
    }

    private fun observeMenuData() {
        // Collects on a background dispatcher and switches to Main for view work.
        // flowWithLifecycle stops collecting below STARTED and resumes on return.
        lifecycleScope.launch(Dispatchers.Default) {
            viewModel.getMenuState().flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { value ->
                launch(Dispatchers.Main) {
                    populateMenu(value)
                }
            }
        }
        lifecycleScope.launch(Dispatchers.Default) {
            viewModel.getUserAccessFlow().flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).collect { value ->
                launch(Dispatchers.Main) {
                    onUserAccessChanged(value)
                }
            }
        }
    }

    /**
     * By default it reads the flow's current value, so populateMenu can refresh without a new
     * emission. When the value is null, nothing changes.
     */
    private fun onUserAccessChanged(userData: UserAccessData? = viewModel.getUserAccessFlow().value) {
        userData?.also { data ->
            updateLoginMenuItem(data)
            binding?.navigation?.also { navigationView ->
                getHeaderBinding(navigationView)?.also { headerBinding ->
                    bindHeader(headerBinding, data)
                }
            }
        }
    }

    private fun onHomeClick(view: View) {
        listener?.get()?.onBackClicked()
        asArticleListActivity()?.closeDrawer()
    }

    private fun onSettingsClick(view: View) {
        listener?.get()?.onLoginClicked()
        asArticleListActivity()?.closeDrawer()
    }

    private fun onDebugClick(view: View) {
        // Checks the flag again, as well as disabling and hiding the button in onCreateView.
        if (debug_menu_enabled) {
            listener?.get()?.onDebugActionSelected("DEBUG")
            asArticleListActivity()?.closeDrawer()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement DrawerMenuListener, or attach fails with a RuntimeException.
        // DrawerMenuActions is optional and only enables the callbacks.
        if (context !is DrawerMenuListener) {
            throw RuntimeException("$context must implement DrawerMenuListener").fillInStackTrace()
        }
        if (context is DrawerMenuActions) {
            listener = WeakReference(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Logs off the main thread on the view model's scope.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            JPLog.log(getTagName(), "Initializing ${viewModel.getTagName()}")
        }
        val binding = DrawerMenuBinding.inflate(inflater, container, false)
        this.binding = binding
        val nav = binding.navigation
        // The settings button triggers onBackClicked and the search button triggers
        // onLoginClicked. The debug button is shown and enabled only when the debug menu flag is
        // on.
        getHeaderBinding(nav)?.apply {
            settingsButton.setOnClickListener(this@DrawerMenuFragment::onHomeClick)
            searchButton.setOnClickListener(this@DrawerMenuFragment::onSettingsClick)
            debugButton.also {
                it.setOnClickListener(this@DrawerMenuFragment::onDebugClick)
                it.visibility = if (debug_menu_enabled) View.VISIBLE else View.GONE
                it.isEnabled = debug_menu_enabled
            }
        }
        // Starts both collectors each time a view is created. They run on the fragment's
        // lifecycleScope.
        observeMenuData()
        return binding.root
    }

    override fun onDestroyView() {
        // Drops the views. Callbacks that arrive later find a null binding and skip their UI
        // updates.
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared after detaching, so no callbacks reach a host that is no longer attached.
        listener = null
    }
}

/** The injector Hilt generates for an entry-point fragment, declared by hand for Hilt_DrawerMenuFragment. */
@EntryPoint
@InstallIn(FragmentComponent::class)
interface DrawerMenuFragmentInjector {
    /**
     * Installed in FragmentComponent, so it is resolved from the fragment's Hilt component.
     */
    fun inject(fragment: DrawerMenuFragment)
}
