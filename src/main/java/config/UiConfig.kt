/*
 * Bundles the customization, language and labels that configure a UI.
 */
package config

import model.Customization
import model.Language

class UiConfig(
  val customization: Customization,
  val language: Language,
  val labels: Labels
)
