/*
 * A RecyclerView that switches by visibility between itself, an empty view and a loading view,
 * according to a ViewState. The views are held as weak references in viewReferences, which starts
 * with the list itself. setEmptyView and setLoadingView each register one view and reapply the
 * current state. setState hides every registered view, then shows the one for the new state. The
 * state is saved and restored as its enum name through getSaveInstanceState and
 * setSaveInstanceState.
 */
package dk.jp.android.features.shared

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.watchmedier.mediawatch.R
import java.lang.ref.WeakReference

class StatefullRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.recyclerViewStyle) : RecyclerView(context, attrs, defStyleAttr) {
    enum class ViewState {
        NORMAL, EMPTY, ERROR, LOADING
    }

    private val viewReferences: MutableList<WeakReference<View>> = mutableListOf()

    init {
        viewReferences.add(WeakReference(this))
    }

    /**
     * Matching is exact and case-sensitive, and unknown names fall back to NORMAL; for example
     * "LOADING" gives LOADING but "loading" gives NORMAL.
     */
    fun parseState(stateName: String): ViewState {
        return when (stateName) {
            ViewState.NORMAL.name -> ViewState.NORMAL
            ViewState.ERROR.name -> ViewState.ERROR
            ViewState.LOADING.name -> ViewState.LOADING
            ViewState.EMPTY.name -> ViewState.EMPTY
            else -> ViewState.NORMAL
        }
    }

    // Hides every registered view and shows the given one, or this list when there is none
    fun showOnlyView(view: WeakReference<View>?) {
        viewReferences.forEach {
            val view = it.get()
            view?.visibility = View.GONE
        }
        val v = view?.get()
        // A reference whose view has been collected counts like null, so the list itself becomes
        // visible instead.
        if(v != null){
            v.visibility = View.VISIBLE
        }else{
            this.visibility = View.VISIBLE
        }
    }

    /**
     * LOADING falls into the else branch and is saved as NORMAL, and the name is reapplied through
     * setSaveInstanceState, so calling this while LOADING switches the visible view to the list.
     */
    fun getSaveInstanceState(): String{
        val strState = when(state) {
            ViewState.EMPTY ->
                ViewState.EMPTY.name
            ViewState.ERROR ->
                ViewState.ERROR.name
            ViewState.NORMAL ->
                ViewState.NORMAL.name
            else -> ViewState.NORMAL.name
        }
        setSaveInstanceState(strState)
        return strState
    }

    fun setSaveInstanceState(stateName: String?){
        setState(parseState(stateName ?: ViewState.NORMAL.name))
    }

    /**
     * Starts as EMPTY, so registering an empty view before any setState call shows that view at
     * once.
     */
    private var state = ViewState.EMPTY
    private var emptyViewReference: WeakReference<View>? = null
    private var loadingViewReference: WeakReference<View>? = null

    fun setEmptyView(viewReference: WeakReference<View>) {
        // A second registration is ignored while the first view is still alive; once it has been
        // collected, the new one takes its place, and the old reference stays in viewReferences.
        if(emptyViewReference?.get() != null){
            return
        }else {
            emptyViewReference = viewReference
            viewReferences.add(viewReference)
            setState(state)
        }
    }

    fun setLoadingView(viewReference: WeakReference<View>) {
        if(loadingViewReference?.get() != null){
            return
        }else {
            loadingViewReference = viewReference
            viewReferences.add(viewReference)
            setState(state)
        }
    }

    fun setState(state: ViewState) {
        when(state) {
            ViewState.NORMAL ->
                showOnlyView(null)
            ViewState.EMPTY ->
                showOnlyView(emptyViewReference)
            // ERROR reuses the empty view, whose text setMsg can change.
            ViewState.ERROR ->
                showOnlyView(emptyViewReference)
            ViewState.LOADING ->
                showOnlyView(loadingViewReference)
        }
        this.state = state
    }
    /**
     * Only acts when the empty view is alive, is a ViewGroup and has a tv_info TextView; otherwise
     * nothing happens.
     */
    fun setMsg(msg: String?){
        (emptyViewReference?.get() as? ViewGroup)?.findViewById<TextView>(R.id.tv_info)?.text = msg
    }
}
