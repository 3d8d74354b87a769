/*
 * Builds the optional "name version" attribution text, or returns null when attribution is
 * disabled.
 */
package app.layout

import models.PoweredBy
import models.PoweredByText

internal object PoweredByBuilder {
    fun buildPoweredByText(poweredBy: PoweredBy): PoweredByText? {
        return if (poweredBy.isEnabled()) {
            PoweredByText("${poweredBy.name()} ${poweredBy.version()}")
        } else {
            null
        }
    }
}
