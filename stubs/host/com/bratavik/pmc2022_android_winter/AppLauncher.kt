// The Android host's part of starting the app here, under Robolectric (run by the README's start
// command): it starts the stand-in servers, starts the manifest's content providers as Android
// would, builds MainActivity, lets the main looper settle, draws the screen into
// target/app-start.png and stops the servers again.
package com.bratavik.pmc2022_android_winter

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServers
import java.io.File

/** Robolectric does not start the manifest's content providers (Picasso's among them): start them. */
@Suppress("UNCHECKED_CAST")
fun startContentProviders() {
    val app = RuntimeEnvironment.getApplication()
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
        Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
    }
}

@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() {
        StandInServers.start()
        try {
            startContentProviders()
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
