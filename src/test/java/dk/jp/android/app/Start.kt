package dk.jp.android.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import testsupport.AppHost
import testsupport.shownRows
import testsupport.toolbarTitle

/**
 * The start command (see README): starts the app in its host here, Robolectric, as a user starts
 * it from the launcher, with the stand-in backend on loopback; prints what the screen shows and
 * writes a picture of the window to target/launcher-screen.png.
 *
 *     mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun run() {
        val host = AppHost()
        try {
            println("Stand-in backend at ${host.backend.baseUrl}")
            val activity = host.launchAndAwaitRows().get()
            // The front page has no title text, so null is printed as "(logo)".
            println("Toolbar: ${activity.toolbarTitle() ?: "(logo)"}")
            activity.shownRows().forEach { println("  $it") }
            println(picture(activity))
        } finally {
            // Closed even when the launch throws, so the backend does not outlive the run.
            host.close()
        }
    }

    /**
     * Never throws. Any Throwable, native link errors included, becomes a message, so the start
     * still prints the screen.
     */
    private fun picture(activity: Activity): String = try {
        val window = activity.window.decorView
        // createBitmap throws on a zero width or height. The catch below turns that into a
        // message.
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // A bitmap of one single colour means nothing was drawn, and then no file is written.
        if (pixels.distinct().size < 2) {
            "No picture: Robolectric's graphics drew nothing on this machine."
        } else {
            // mkdirs lets the write succeed when target does not exist yet.
            val file = File("target", "launcher-screen.png").absoluteFile.also { it.parentFile.mkdirs() }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            "Picture of the window: $file"
        }
    } catch (e: Throwable) {
        "No picture: Robolectric's native graphics can't draw on this machine ($e)."
    }
}
