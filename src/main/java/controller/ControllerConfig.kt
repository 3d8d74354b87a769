/*
 * Groups a controller's id, UI variant and settings as read-only properties.
 */
package controller

import settings.ControllerSettings
import variant.UiVariant

class ControllerConfig(
    val controllerId: String,
    val uiVariant: UiVariant,
    val settings: ControllerSettings,
)
