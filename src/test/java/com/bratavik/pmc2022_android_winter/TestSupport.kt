package com.bratavik.pmc2022_android_winter

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.EditText
import androidx.navigation.findNavController
import com.bratavik.pmc2022_android_winter.ui.login.saveLoginResponse
import com.bratavik.pmc2022_android_winter.ui.login.saveMyPmcResponse
import com.google.android.material.navigation.NavigationView
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.AppServer
import standin.StandInServers
import java.io.File
import java.time.Duration

/** Runs the main looper until the condition holds, as the app's network answers arrive. */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Lets the main looper's clock run on, for the app's delayed steps. */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** A fresh start of the app, as a new user: nothing saved, the stand-in servers up. */
fun startApp(): MainActivity {
    StandInServers.start()
    AppServer.load(File("stubs/riders.json"))
    saveLoginResponse = ""
    saveMyPmcResponse = ""
    jsonFromLogin = JSONObject()
    startContentProviders()
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}

/** Whether a view showing this text is on screen, e.g. in a Snackbar. */
fun MainActivity.showsText(text: String): Boolean {
    fun find(view: View): Boolean = (view is TextView && view.text.toString() == text && view.isShown) ||
        (view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
    return find(window.decorView)
}

/** Taps a drawer entry. */
fun MainActivity.openFromDrawer(id: Int) {
    findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
    shadowOf(Looper.getMainLooper()).idle()
}

fun MainActivity.currentDestination() = findNavController(R.id.nav_host_fragment_content_main).currentDestination!!.id

/** Logs in on the Login screen and waits until Home shows the rider's summary. */
fun MainActivity.logIn(user: String = "ann", password: String = "winter22") {
    openFromDrawer(R.id.nav_login)
    findViewById<EditText>(R.id.UserName).setText(user)
    findViewById<EditText>(R.id.Password).setText(password)
    findViewById<Button>(R.id.login_button).performClick()
    waitUntil("the login") { showsText("Successfully logged into Acme") && saveMyPmcResponse != "" }
    idleFor(3000)
}
