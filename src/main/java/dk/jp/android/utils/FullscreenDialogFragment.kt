/*
 * Shows a caller-supplied FrameLayout, such as a WebChromeClient custom view container, in a
 * full-screen dialog. newInstance stores the container and callback in fields. onViewCreated
 * replaces the inflated layout's children with that container. Back presses route to
 * exitFullscreen, which removes the fragment and tells the callback that the custom view is
 * hidden. exitFullscreen and onDetach both notify the callback.
 */
package dk.jp.android.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import dk.jp.android.features.articleList.ArticleListActivity
import dk.watchmedier.mediawatch.R
import app.ui.applyLocaleContext

open class FullscreenDialogFragment: AppCompatDialogFragment() {
    var customViewContainer: FrameLayout? = null
    var customViewCallback: WebChromeClient.CustomViewCallback? = null

    companion object {
        /**
         * A null callback is skipped on every later call, but without a container the inflated
         * layout is shown unchanged.
         */
        fun newInstance(customViewContainer: FrameLayout, callback: WebChromeClient.CustomViewCallback?): FullscreenDialogFragment{
            val frag = FullscreenDialogFragment()
            frag.customViewContainer = customViewContainer
            frag.customViewCallback = callback
            return frag
        }
    }

    val articleListActivity: ArticleListActivity?
        get() = (activity as? ArticleListActivity)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style is set before the dialog exists; onCreateDialog then builds its own dialog
        // with the same fullscreen theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_fullscreen_dialog, container, false)
        return v
    }

    override fun onDetach() {
        customViewCallback?.onCustomViewHidden()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After the base call, the root is only changed when it is a ConstraintLayout and a
        // container was supplied; its old children are cleared first.
        super.onViewCreated(view, savedInstanceState)
        (view as? ConstraintLayout)?.let { root ->
            customViewContainer?.let { nested ->
                root.removeAllViews()
                // view constraints
                val set = ConstraintSet()
                set.clone(set)
                set.connect(nested.id, ConstraintSet.START, id, ConstraintSet.START)
                set.connect(nested.id, ConstraintSet.END, id, ConstraintSet.END)
                set.connect(nested.id, ConstraintSet.TOP, id, ConstraintSet.TOP)
                set.connect(nested.id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM)
                set.applyTo(root)

                // Added with MATCH_PARENT in both directions, so the container fills the dialog
                // root.
                root.addView(nested, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    fun exitFullscreen() {
        // Does nothing unless hosted by ArticleListActivity. The removal is committed
        // asynchronously and the callback is notified right after it is scheduled.
        articleListActivity?.let {
            it.supportFragmentManager
                .beginTransaction()
                .remove(this@FullscreenDialogFragment)
                .commit()
            customViewCallback?.onCustomViewHidden()
        }
    }

    override fun onAttach(context: Context) {
        // Same locale-adjusted attach as BaseFragment, since this class does not extend it.
        super.onAttach(context.applyLocaleContext())
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back is overridden to call exitFullscreen instead of the default cancel, so leaving
        // always goes through fragment removal and the callback.
        return object: AppCompatDialog(requireContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            override fun onBackPressed() {
                this@FullscreenDialogFragment.exitFullscreen()
            }
        }
    }
}
