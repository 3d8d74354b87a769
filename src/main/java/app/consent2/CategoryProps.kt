/*
 * Pairs a consent category with its checked state and the props of its services.
 */
package app.consent2

import app.model.ServiceProps
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory

data class CategoryProps(
    val category: UsercentricsCategory,
    val checked: Boolean,
    val services: List<ServiceProps>
)
