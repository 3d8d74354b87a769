/*
 * Two kinds of control a UI element can be: LINK or BUTTON.
 */
package consent.config

enum class ControlType {
    LINK,

    BUTTON
}
