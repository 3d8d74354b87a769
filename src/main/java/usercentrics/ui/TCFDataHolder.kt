/*
 * Hands TCF data to a consumer whether it asks before or after the data arrives. If data is
 * already stored, requestData runs the callback at once; otherwise the callback is parked until
 * setData delivers the data and clears it.
 */
package usercentrics.ui

import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import java.util.concurrent.atomic.AtomicReference

class TCFDataHolder {

    private val data = AtomicReference<TCFData>(null)

    private val pendingCallback = AtomicReference<((tcfData: TCFData) -> Unit)?>(null)

    fun setData(data: TCFData) {
        this.data.set(data)
        pendingCallback.get()?.let { it(data) }
        pendingCallback.set(null)
    }

    fun requestData(onDataAvailable: (tcfData: TCFData) -> Unit) {
        val savedData = data.get()
        savedData?.let {
            onDataAvailable(it)
        } ?: pendingCallback.set(onDataAvailable)
    }
}
