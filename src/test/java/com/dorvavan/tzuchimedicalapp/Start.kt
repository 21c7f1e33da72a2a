/*
 * Launches the activity, waits until the news banner is shown, draws the window's decor view onto
 * an ARGB bitmap and writes it as target/start.png. Native graphics mode makes the drawing produce
 * real pixels.
 */
package com.dorvavan.tzuchimedicalapp

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not a test: surefire runs it only when named): the servers'
 * stand-in runs, MainActivity starts as the launcher starts it, and target/start.png shows it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {
    @Test
    fun start() {
        val activity = launch()
        waitFor("the news") { activity.findViewById<android.view.View>(R.id.info_query_banner_view).isShown }
        val root = activity.window.decorView
        // createBitmap needs a nonzero width and height, so the window must already be laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality argument of 100 has no effect.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started; the screen is in target/start.png")
    }
}
