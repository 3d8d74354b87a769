/*
 * Gives each UI layer its number: the first is 1 and the second is 2.
 */
package usercentrics.ui

enum class UiLayer(val value: Int) {
    FIRST_LAYER(1),
    SECOND_LAYER(2);
}
