package com.lanlazo.mccplugin

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bratavik.pmc2022_android_winter.finishTo
import com.bratavik.pmc2022_android_winter.idleFor
import com.bratavik.pmc2022_android_winter.started
import com.bratavik.pmc2022_android_winter.takeCheck
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapInstructionActivity
import com.lanlazo.mccplugin.misnaptimer.MitekMiSnapPlusTimerActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The screens the plug-in reported to its host's delegate, in order. */
val screensShown = mutableListOf<Int>()

/** A host screen that starts the plug-in with these parameters, as a host app does; the host. */
fun startPlugin(params: Map<Int, String>, delegate: MitekDelegateAbstract = object : MitekDelegateAbstract() {
    override fun mitek_ScreenInit(screenType: Int) {
        screensShown += screenType
    }
}): Activity {
    screensShown.clear()
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    MitekMCCPlugin().setParameters(HashMap(params)).setDelegate(delegate).startActivityForResult(host, 7)
    return host
}

/** Takes these checks (front, back) in the capture activity, then taps Done unless it ends itself. */
fun Activity.captureChecks(vararg checks: Pair<Bitmap, Bitmap>, done: Boolean = true) {
    val (capture, request) = started(MitekMiSnapPlusTimerActivity::class.java)
    checks.forEach { capture.takeCheck(it.first, it.second) }
    if (done) {
        val (instructions, instructionsRequest) = capture.started(MitekMiSnapInstructionActivity::class.java)
        instructions.doneButtonOnClick(null)
        instructions.finishTo(capture, instructionsRequest)
    }
    capture.finishTo(this, request)
}

/** The dialog on screen. */
fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

fun AlertDialog.tap(which: Int) {
    getButton(which).performClick()
    idleFor(0)
}

/** What the plug-in hands back to its host. */
fun Activity.pluginResult(): Intent = org.robolectric.Shadows.shadowOf(this).resultIntent
