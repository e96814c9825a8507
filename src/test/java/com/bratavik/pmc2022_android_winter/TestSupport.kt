package com.bratavik.pmc2022_android_winter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.EditText
import androidx.navigation.findNavController
import com.bratavik.pmc2022_android_winter.ui.login.saveLoginResponse
import com.bratavik.pmc2022_android_winter.ui.login.saveMyPmcResponse
import com.google.android.material.navigation.NavigationView
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapInstructionActivity
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapPlusTimerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.AppServer
import standin.StandInServers
import java.io.File
import java.time.Duration

/**
 * Runs the main looper until the condition holds, as the app's network answers arrive; its clock
 * moves on with the time slept, so steps the app or a library delays arrive as on a device.
 */
fun waitUntil(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
        Thread.sleep(10)
        idleFor(10)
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

/** The first view under this one that shows this text, e.g. a button. */
fun View.withText(text: String): View? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
    else -> null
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

/** The activity this one started for a result, created and resumed, with the intent that started it. */
fun <T : Activity> Activity.started(type: Class<T>): Pair<T, Intent> {
    waitUntil("${type.simpleName} to start") { shadowOf(this).peekNextStartedActivityForResult() != null }
    val request = shadowOf(this).nextStartedActivityForResult
    assertEquals(type.name, request.intent.component?.className)
    return Robolectric.buildActivity(type, request.intent).setup().get() to request.intent
}

/** Hands this activity's result, once it finishes, to the one that started it. */
fun Activity.finishTo(parent: Activity, request: Intent) {
    waitUntil("${javaClass.simpleName} to finish") { isFinishing }
    shadowOf(parent).receiveResult(request, shadowOf(this).resultCode, shadowOf(this).resultIntent ?: Intent())
    idleFor(0)
}

/** Answers the camera this activity started, as the device would, with a picture (null: cancelled). */
fun Activity.answerCamera(picture: Bitmap?) {
    waitUntil("the camera") { shadowOf(this).peekNextStartedActivityForResult() != null }
    val request = shadowOf(this).nextStartedActivityForResult
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
    val result = if (picture == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
    shadowOf(this).receiveResult(request.intent, result, Intent().putExtra("data", picture))
    idleFor(0)
}

/**
 * A picture of one side of a check: its own colours and bars, so each seed reads differently, and
 * an amount written in the box at the top right unless told otherwise.
 */
fun checkPicture(seed: Int, amountWritten: Boolean = true): Bitmap {
    val picture = Bitmap.createBitmap(320, 140, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(picture)
    canvas.drawColor(Color.rgb(230, 240 - seed % 40, 220))
    val ink = Paint().apply { color = Color.rgb(seed * 37 % 200, 40, 90) }
    for (i in 0 until 6) canvas.drawRect(20f + i * 48, 100f, 40f + i * 48 + seed % 7, 120f - (seed + i) % 9, ink)
    if (amountWritten) canvas.drawRect(200f, 20f, 300f, 40f, ink)
    return picture
}

/** Takes one check in the plug-in's capture activity: instructions and camera, front then back. */
fun MitekMiSnapPlusTimerActivity.takeCheck(front: Bitmap, back: Bitmap) {
    for (picture in listOf(front, back)) {
        val (instructions, request) = started(MitekMiSnapInstructionActivity::class.java)
        instructions.nextButtonOnClick(null)
        instructions.finishTo(this, request)
        answerCamera(picture)
    }
}
