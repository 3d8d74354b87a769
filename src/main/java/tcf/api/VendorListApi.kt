/*
 * Contract for loading the vendor list of a given version number.
 */
package tcf.api

import com.usercentrics.tcf.core.model.gvl.VendorList

interface VendorListApi {
    fun getVendorList(version: Int): VendorList
}
