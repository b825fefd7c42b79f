/*
 * Starts MainActivity in a native-graphics Robolectric run against a live server. It pumps the
 * main looper until the list shows, prints the text of every visible TextView, and saves the decor
 * view as a PNG.
 */
package com.qd.jhcustomer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.qd.api.RestApi
import com.qd.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Not a test: runs the launcher against a running server (-Dapp.server, else the settings' address),
 * prints the texts on the screen and saves target/launcher.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
class LauncherRun {
    @Test
    fun run() {
        val api = RestApi.getInstance(RuntimeEnvironment.getApplication())
        // The property only replaces the server when it starts with http; otherwise the instance's
        // own setting is kept.
        System.getProperty("app.server")?.takeIf { it.startsWith("http") }?.let { api.server = it }
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = a.findViewById<ListView>(R.id.list_view)
        // Each round advances the looper 20 ms and sleeps 20 ms of real time, so replies from
        // other threads can arrive. It gives up after 500 rounds, about 20 s, and goes on anyway.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (list.isShown) break
            Thread.sleep(20)
        }
        // Further looper time lets the layout and the posted updates settle before reading and
        // drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val root = a.window.decorView
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Native graphics mode makes draw produce real pixels; PNG ignores the quality of 100.
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/launcher.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/launcher.png (${root.width}x${root.height}), server ${api.server}")
    }

    private fun printTexts(v: View) {
        // A hidden view is skipped with its whole subtree, since isShown also checks the
        // ancestors.
        if (!v.isShown) return
        if (v is TextView && v.text.isNotEmpty()) println(v.text)
        if (v is ViewGroup) (0 until v.childCount).forEach { printTexts(v.getChildAt(it)) }
    }
}
