/*
 * Shows a paywall in one of four states chosen from three boolean arguments: loading while access
 * data is awaited, device limit reached with a link to manage devices, logged in without access,
 * or logged out with a login button. newInstance stores the flags in the arguments bundle,
 * onCreate reads them back, and onCreateView picks the state and binds the message, button and
 * loading views through two binding extensions. The login button reports back through the parent
 * fragment. That parent must implement OnFragmentInteractionListener and is held weakly until
 * detach.
 */
package dk.jp.android.features.articleView

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes

import app.ui.openUrl
import app.ui2.PaywallBinding

import dk.jp.android.features.shared.BaseFragment

import dk.watchmedier.mediawatch.R

import java.lang.ref.WeakReference

class PaywallFragment : BaseFragment() {

    /**
     * These defaults match the getBoolean fallbacks in onCreate, so a fragment created without
     * arguments shows the loading state.
     */
    private var waitingForAccessData: Boolean = true
    private var userLoggedIn: Boolean = false
    private var deviceLimitReached: Boolean = false

    private var listener: WeakReference<OnFragmentInteractionListener>? = null

    companion object {

        fun newInstance(waitingForAccessDataGettingUpdated: Boolean, userIsLoggedIn: Boolean, hasDeviceLimitBeenReached: Boolean): PaywallFragment {
            return PaywallFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putBoolean("waitingForAccessDataGettingUpdated", waitingForAccessDataGettingUpdated)
                    bundle.putBoolean("userLoggedIn", userIsLoggedIn)
                    bundle.putBoolean("hasDeviceLimitBeenReached", hasDeviceLimitBeenReached)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            waitingForAccessData = it.getBoolean("waitingForAccessDataGettingUpdated", true)
            userLoggedIn = it.getBoolean("userLoggedIn", false)
            deviceLimitReached = it.getBoolean("hasDeviceLimitBeenReached", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = PaywallBinding.inflate(inflater, container, false)
        binding.root.visibility = View.INVISIBLE

        // The order of the checks sets priority: waiting beats device limit, which beats login
        // status. For example, waiting=false, deviceLimit=true and loggedIn=true shows the
        // device-limit message.
        if(waitingForAccessData) {
            binding.bindMessage(null, null, null)
            binding.setLoadingVisible(true)
        } else if(deviceLimitReached){
            binding.bindMessage(R.string.paywall_devicelimit_reached, R.string.paywall_device_limit_admin) { view ->
                view.context.openUrl("https://account.newsmedia.example/devices")
            }
            binding.setLoadingVisible(false)
        } else if(userLoggedIn){
            binding.bindMessage(R.string.paywall_no_access, null, null)
            // bindMessage with no button text already makes the button INVISIBLE; GONE also
            // removes its space from the layout.
            binding.btnLogin.visibility = View.GONE
            binding.setLoadingVisible(false)
        } else {
            binding.bindMessage(R.string.paywall_not_loggedin, R.string.paywall_login_button_title) {
                listener?.get()?.onLoginRequested()
            }
            binding.setLoadingVisible(false)
        }

        binding.root.visibility = View.VISIBLE

        // Any other parent, including no parent fragment at all, throws, so this fragment must be
        // hosted as a child fragment.
        if ((parentFragment is OnFragmentInteractionListener)) {
            listener = WeakReference(parentFragment as OnFragmentInteractionListener)
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener").fillInStackTrace()
        }

        return binding.root
    }

    private fun PaywallBinding.setLoadingVisible(loading: Boolean) {
        constraintLayoutAccessLoading.visibility = if(loading) View.VISIBLE else View.GONE
        // While loading, INVISIBLE keeps the ready layout's space, whereas the loading layout is
        // GONE once loading ends.
        layoutAccessReady.visibility = if(loading) View.INVISIBLE else View.VISIBLE
    }

    private fun PaywallBinding.bindMessage(@StringRes textResource: Int?, @StringRes buttonTextResource: Int?, buttonOnClickListener: ((View) -> Unit)?) {
        textView.text = if(textResource!=null) getString(textResource) else null
        textView.visibility = if(textResource != null) View.VISIBLE else View.INVISIBLE
        btnLogin.text = if(buttonTextResource!=null) getString(buttonTextResource) else null
        btnLogin.visibility = if(buttonTextResource==null) View.INVISIBLE else View.VISIBLE
        // The listener is set even without a callback; a click then does nothing.
        btnLogin.setOnClickListener { buttonOnClickListener?.invoke(it) }
    }

    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    interface OnFragmentInteractionListener {
        fun onLoginRequested()
    }
}
