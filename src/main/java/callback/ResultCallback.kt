/*
 * Callback that receives a consent ResultData together with country and language strings.
 */
package callback

import app.consent2.ResultData

interface ResultCallback {
    fun deliver(result: ResultData, country: String, language: String) 
}
