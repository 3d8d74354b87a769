/*
 * Callback contract that receives result data with its id, section name and type.
 */
package app.listener

import app.consent2.ResultData

interface ResultListener {
    fun onResult(
        data: ResultData, resultId: String, resultSectionName: String, resultType: String
    )
}
