/*
 * show drives the whole screen by polling: each wait idles the main looper and checks the status
 * text until it reaches the expected state. It then prints every visible non-empty text view,
 * walking the view tree depth first, and renders the decor view into a PNG at its laid-out size.
 * main runs the same class through JUnitCore, prints the trace of each failure and exits with 0 or
 * 1.
 */
package unnamed

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jcctvpro.jroadsignal.R
import com.jcctvpro.jroadsignal.feature.incidents.MainActivity
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.ApiServer

/**
 * The start command (README): starts the server stand-in, opens MainActivity with jroad.api.baseUrl
 * on it, registers the device as a user does (the location button, a GPS fix), lets the list load,
 * prints the text on screen and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenRunner {
    @Test
    fun show() {
        val server = ApiServer.start(0)
        System.setProperty("jroad.api.baseUrl", "http://127.0.0.1:" + server.port)
        val app = RuntimeEnvironment.getApplication()
        // Granted before the activity is built, so the permission is already held when the
        // location button is clicked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.statusText)
        // Waits for the status that precedes registration before anything is clicked.
        idleUntil { status.text.startsWith("기기 등록") }
        println("Before registration: " + status.text)
        activity.findViewById<View>(R.id.locationButton).performClick()
        // Both timestamps come from the current clocks, so the simulated GPS fix is as fresh as a
        // real one.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 37.5665; longitude = 126.978; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // texts keeps the last status seen, so a timeout message shows where loading stopped.
        idleUntil { texts = status.text.toString(); status.text.startsWith("사건") }
        println("---- screen text ----")
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        // The bitmap is ARGB_8888 at the decor view's size; under NATIVE graphics mode, draw
        // renders real pixels into it.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- wrote target/main-screen.png (${root.width}x${root.height}) ----")
        server.stop()
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts inside a hidden
        // parent are never printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private var texts = ""
    /**
     * Each round idles the main looper so posted UI work runs; after 20 seconds check throws with
     * the last status text.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "the screen did not load: $texts" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the tests without a build tool's test task; any failure gives exit code 1.
            val result = JUnitCore.runClasses(ScreenRunner::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
