// The Android host's part of starting the app here, under Robolectric (run by the README's start
// command): it starts the stand-in servers, builds MainActivity, lets the main looper settle,
// draws the screen into target/app-start.png and stops the servers again.
package com.bratavik.pmc2022_android_winter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        StandInServers.start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
            shadowOf(Looper.getMainLooper()).idle()
            val screen = activity.window.decorView
            val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(picture))
            val file = File("target/app-start.png")
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("MainActivity is drawn in ${file.absolutePath}")
        } finally {
            StandInServers.stop()
        }
    }
}
