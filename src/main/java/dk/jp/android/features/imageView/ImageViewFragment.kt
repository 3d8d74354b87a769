/*
 * Shows one ImageItem full screen in a dialog fragment, with its caption in an indefinite Snackbar
 * that a tap on the image toggles. newInstance stores the item in the arguments, and onCreate
 * reads it back before onCreateView loads the big image. Each onStart rebuilds and shows the
 * caption. Only a weak reference to the Snackbar is kept, and resetCaption always dismisses the
 * old one before building the next.
 */
package dk.jp.android.features.imageView

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.github.piasy.biv.BigImageViewer

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar

import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.utils.FullscreenDialogFragment
import dk.watchmedier.mediawatch.R

import app.ui.nullIfBlank
import app.ui.parseUri
import app.ui.toValidUri
import app.ui2.ImageViewBinding

import java.lang.ref.WeakReference

class ImageViewFragment : FullscreenDialogFragment() {

    private var binding: ImageViewBinding? = null
    /**
     * Set only in onCreate from the arguments, and read by onCreateView, onStart and the click
     * handler, so the fragment must be created through newInstance.
     */
    private lateinit var imageItem: ImageItem
    /**
     * A null reference, or a cleared one, means that no caption is currently showing.
     */
    private var snackbarRef: WeakReference<Snackbar>? = null

    /**
     * The tap toggles the caption. A live Snackbar is dismissed and forgotten; otherwise the elvis
     * branch rebuilds it and shows it again.
     */
    private fun onCaptionClick(view: View) {
        snackbarRef?.get()?.let {
            it.dismiss()
            snackbarRef = null
        } ?: resetCaption(imageItem.caption)
    }

    /**
     * Builds and configures the Snackbar but does not show it. Nothing is built if the trimmed
     * text gives null from nullIfBlank or the view is gone, and in that case snackbarRef stays as
     * the caller left it.
     */
    private fun showCaption(text: String?) {
        text?.let {
            it.trim().nullIfBlank()?.let { filteredCaption ->
                binding?.root?.let {
                    val snackbar = Snackbar.make(it, filteredCaption, BaseTransientBottomBar.LENGTH_INDEFINITE)
                    snackbar.view
                        .apply {
                            setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.imageCaption_background
                                )
                            )
                        }
                        .findViewById<TextView>(R.id.snackbar_text)
                        .apply {
                            // Long captions wrap to at most five lines instead of the Snackbar's
                            // default limit.
                            maxLines = 5
                        }
                    snackbarRef = WeakReference(snackbar)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // From API 33 the typed getParcelable overload is used; older releases only have the
            // untyped call, which is deprecated.
            val item = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(IMAGE_ITEM_BUNDLE_KEY, ImageItem::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable<ImageItem>(IMAGE_ITEM_BUNDLE_KEY)
            }
            item?.let {
                imageItem = it
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ImageViewBinding.inflate(inflater, container, false).apply {
            bigImageView.apply {
                setImageViewFactory(StillImageViewFactory())
                setInitScaleType(3)
                // If toValidUri or parseUri yields null, no image is requested and the view stays
                // empty.
                imageItem.bigUrl?.toValidUri()?.parseUri()?.let {
                    showImage(it)
                }
                setOnClickListener {
                    onCaptionClick(it)
                }
            }
        }
        return binding?.root
    }

    override fun onDestroyView() {
        // Cancels every pending load in the shared BigImageViewer loader, not just this fragment's
        // load.
        BigImageViewer.imageLoader().cancelAll()
        // Clearing binding makes later showCaption calls build nothing, because binding?.root is
        // then null.
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        resetCaption(imageItem.caption)
    }

    /**
     * The order matters: the old Snackbar is dismissed and the reference cleared first, so a null
     * or blank caption leaves nothing to show at the final step.
     */
    private fun resetCaption(caption: String?) {
        snackbarRef?.get()?.dismiss()
        snackbarRef = null
        caption?.let { showCaption(it) }
        snackbarRef?.get()?.show()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : AppCompatDialog(requireContext(), theme) {
            /**
             * Back is intercepted without calling super, so the dialog only closes when the host
             * is an ArticleListActivity that removes this fragment; under any other host, back
             * does nothing.
             */
            override fun onBackPressed() {
                activity.let {
                    if (it is ArticleListActivity) {
                        it.supportFragmentManager.beginTransaction()
                            .remove(this@ImageViewFragment)
                            .commit()
                    }
                }
            }
        }
    }

    companion object {

        private const val IMAGE_ITEM_BUNDLE_KEY = "IMAGE_ITEM_BUNDLE_KEY"

        fun newInstance(imageItem: ImageItem) = ImageViewFragment().apply {
            arguments = Bundle().apply {
                putParcelable(IMAGE_ITEM_BUNDLE_KEY, imageItem)
            }
        }
    }
}
