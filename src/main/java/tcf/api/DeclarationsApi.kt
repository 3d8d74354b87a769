/*
 * Contract for loading TCF declarations for a requested language.
 */
package tcf.api

import com.usercentrics.tcf.core.model.gvl.Declarations

interface DeclarationsApi {
    fun getDeclarations(language: String): Declarations
}
