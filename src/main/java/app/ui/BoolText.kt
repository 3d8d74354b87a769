/*
 * Maps true to "yes" and false to "no".
 */
package app.ui

fun Boolean.yesNoString(): String = if (this) "yes" else "no"
