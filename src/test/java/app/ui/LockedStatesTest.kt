/*
 * Checks the locked-state text helpers on a bare View: a locked list title gets no-break spaces
 * and a single ImageSpan, an open title is only trimmed, and a null title stays null even when
 * locked.
 */
package app.ui

import android.text.SpannedString
import android.text.style.ImageSpan
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LockedStatesTest {

    @Test
    fun lockedTextGetsAKeyIconAfterItAndOpenTextIsOnlyTrimmed() {
        val view = View(RuntimeEnvironment.getApplication())
        val locked = view.applyLockedState(SpannedString("Paid story  "), isLocked = true, isList = true)!!
        // The input has two trailing spaces, but the result keeps one ordinary space followed by
        // two no-break spaces.
        assertEquals("Paid story \u00a0\u00a0", locked.toString())
        val icon = locked.getSpans(0, locked.length, ImageSpan::class.java).single()
        // The icon starts at index 11, which is "Paid story ".length, so it sits on the first
        // no-break space.
        assertEquals("Paid story ".length, locked.getSpanStart(icon))

        val open = view.applyLockedStateToString("  Free story ")!!
        assertEquals("Free story", open.toString())
        assertEquals(0, open.getSpans(0, open.length, ImageSpan::class.java).size)
        assertEquals(null, view.applyLockedStateToString(null, isLocked = true))
    }
}
