/*
 * Hosts the app's drawer navigation and owns the top-level state that other screens share: the
 * preferences handle, the two view models, the login JSON and the FCM token. onCreate must assign
 * the view models and prefs before the receiver is registered, because PmcReceiver dereferences
 * them with no checks. PmcReceiver listens for the app-internal "com.PMC.Broadcast" action. It
 * either refreshes the PMC summary or applies a new raised amount, and it applies the amount only
 * when the broadcast's timestamp is newer than the one stored in preferences. After the FCM token
 * request succeeds, the activity asks for the read-contacts permission.
 */
package com.bratavik.pmc2022_android_winter

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.bratavik.pmc2022_android_winter.databinding.ActivityMainBinding
import com.bratavik.pmc2022_android_winter.ui.home.HomeViewModel
import com.bratavik.pmc2022_android_winter.ui.login.LoginViewModel
import com.bratavik.pmc2022_android_winter.ui.login.saveLoginResponse

import org.json.JSONObject

const val MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100
var bDidShowLogin = false
/**
 * Reset to false on every broadcast and set to true only when that broadcast is the "PMC
 * information updated" notice.
 */
var bIsHistoryNotification = false
var prefs: SharedPreferences? = null
@SuppressLint("StaticFieldLeak")
internal lateinit var viewModelHome: HomeViewModel
@SuppressLint("StaticFieldLeak")
internal lateinit var viewModelLogin: LoginViewModel
/**
 * Starts as an empty JSONObject, so it is never null even before login.
 */
var jsonFromLogin: JSONObject = JSONObject()
var myMainID = ""
var myProfileName = ""
val PREFS_FILENAME = "org.pmc.pmc2018.pmc2018.prefs.v1-3"
val LOGIN_SESSION = "session"
/**
 * Preferences key holding the timestamp of the last broadcast whose amount was applied, used to
 * ignore stale or repeated broadcasts.
 */
val TIMESTAMP = "timeStamp"
var PERMISSIONS_REQUEST_READ_CONTACTS = 1
/**
 * Filled from the FCM token callback in onCreate, and left unchanged if the token comes back null.
 */
var fcmRegistrationID = ""

class MainActivity : AppCompatActivity() {

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var binding: ActivityMainBinding
    /**
     * This initial instance is replaced in onCreate. The registered instance, not this one, is
     * what onDestroy unregisters.
     */
    var notificationReceiverFromPmcReceiver: PmcReceiver = PmcReceiver()

    /**
     * Declared inner so it can reach the activity's findViewById and applicationContext.
     */
    inner class PmcReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            bIsHistoryNotification = false

            // A null intent throws here, so every later read of intent can assume non-null.
            val strUpdatedRaised = intent!!.getStringExtra("Amount")
            val strUpdatedMessage = intent.getStringExtra("Message")
            // Branching uses an exact string match on the message, so any other wording falls to
            // the timestamp path.
            val bisMyPMCNotice = strUpdatedMessage == "Your PMC information has been updated"

            if (bisMyPMCNotice) {
                bIsHistoryNotification = true
                val userJsonRespone: JSONObject? = jsonFromLogin
                if (userJsonRespone != null) {
                    val v: View = findViewById(R.id.view)
                    viewModelLogin.getMyPMCSummary(v, userJsonRespone)
                }
            } else {

                val strReceivedTimeStamp = intent.getStringExtra("TimeStamp")
                println(strReceivedTimeStamp)

                // A missing key yields "" through the default value.
                val strSavedTimestamp = prefs!!.getString(TIMESTAMP, "")
                println(strSavedTimestamp)

                if (strSavedTimestamp == "null" || strSavedTimestamp.toString() == "") {
                    //saved timestamp is null so save timestamp  and update
                    val editor = prefs!!.edit()
                    editor.putString(TIMESTAMP, strReceivedTimeStamp.toString())
                    editor.apply()

                    //only update if an amount was sent
                    if (strUpdatedRaised != null) {
                        val v: View = findViewById(R.id.view)
                        viewModelHome.updateRaisedFromNotification(strUpdatedRaised, v)
                    }
                } else {

                    // An equal timestamp means this broadcast was already applied, so the amount
                    // is not applied twice.
                    if( strSavedTimestamp == strReceivedTimeStamp.toString() ) {
                        println("timestamp the same")
                    } else {
                        if (strSavedTimestamp != null) {
                            // String compareTo is lexicographic. For example, saved "1700" and
                            // received "1701" compare below 0, so the received value is stored and
                            // the amount is applied.
                            if (strSavedTimestamp.compareTo(strReceivedTimeStamp.toString()) < 0) {
                                //saved timestamp less than current so save timestamp
                                println("timestamp > saved")
                                val editor = prefs!!.edit()
                                editor.putString(TIMESTAMP, strReceivedTimeStamp.toString())
                                editor.apply()

                                if (strUpdatedRaised != null) {
                                    val v: View = findViewById(R.id.view)
                                    viewModelHome.updateRaisedFromNotification(strUpdatedRaised, v)
                                }
                            } else {
                                //saved timestamp not older than current so do nothing
                                println("timestamp < saved")
                            }
                        }
                    }
                }

            }

            // The same long toast is queued three times in a row.
            for (i in 1..3) {
                Toast.makeText(applicationContext, strUpdatedMessage, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both view models are scoped to this activity and published through the top-level vars so
        // the receiver and other code can reach them.
        viewModelLogin = ViewModelProvider(this).get(LoginViewModel::class.java)
        viewModelHome = ViewModelProvider(this).get(HomeViewModel::class.java)

        prefs = getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.appBarMain.toolbar)

        binding.appBarMain.fab.setOnClickListener { view ->
            Snackbar.make(view, "Updating info from PMC...", Snackbar.LENGTH_LONG).setAction("Action", null).show()
            // Refreshing happens only after a login response was saved. A malformed saved string
            // makes JSONObject throw a JSONException.
            if( saveLoginResponse != "") {
                val userJsonRespone: JSONObject? = JSONObject(saveLoginResponse)

                viewModelLogin.getMyPMCSummaryFromFab(findViewById<View>(R.id.view), userJsonRespone!!)
            }
        }
        val drawerLayout: DrawerLayout = binding.drawerLayout
        val navView: NavigationView = binding.navView
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.nav_home, R.id.nav_mypmc, R.id.nav_mobile_deposit,
                R.id.nav_contacts, R.id.nav_faq, R.id.nav_login
            )
        )
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener {
                // Navigation up is not handled here
                false
            }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        val filter = IntentFilter()
        filter.addAction("com.PMC.Broadcast")
        // This instance is the one onDestroy unregisters, so the field and the registration must
        // stay paired.
        notificationReceiverFromPmcReceiver = PmcReceiver()
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, notificationReceiverFromPmcReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // Create channel to show notifications.
        val channelId = getString(R.string.default_notification_channel_id)
        val channelName = getString(R.string.default_notification_channel_name)

        // Notification channels exist only from API 26. Below that, no channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW))
        }

        // Log any data that came with the launching intent
        intent.extras?.let {
            for (key in it.keySet()) {
                val value = intent.extras?.get(key)
                Log.d(TAG, "Key: $key Value: $value")
            }
        }

        Firebase.messaging.token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            // Get new FCM registration token
            val token = task.result

            if (token != null) {
                fcmRegistrationID = token
            }
            // Log and toast
            val msg = getString(R.string.msg_token_fmt, token)
            Log.d(TAG, msg)
            Toast.makeText(baseContext, msg, Toast.LENGTH_SHORT).show()

            requestContactPermission()

        }

    }

    /**
     * Unregisters the receiver registered in onCreate before the activity is torn down.
     */
    override fun onDestroy() {
        unregisterReceiver(notificationReceiverFromPmcReceiver)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * At one of the top-level destinations listed in appBarConfiguration, navigateUp opens the
     * drawer instead of popping the back stack. super is used only when the controller returns
     * false.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_main)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    // asks for the read-contacts permission
    fun requestContactPermission() {
        // Below API 23, permissions are granted at install time, so there is nothing to request.
        if (Build.VERSION.SDK_INT < 23)
            return
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // Returns true after an earlier denial. The explanation dialog is shown first, and
                // dismissing it (by OK or back) triggers the actual request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    val alertBuilder = AlertDialog.Builder(this)
                    alertBuilder.setTitle("Read Contacts permission")
                    alertBuilder.setPositiveButton(android.R.string.ok, null)
                    alertBuilder.setMessage("Please enable access to contacts.")
                    alertBuilder.setOnDismissListener {
                        requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_READ_CONTACTS)
                    }
                    alertBuilder.show()
                } else {
                    // Uses request code PERMISSIONS_REQUEST_READ_CONTACTS (1), the same code as
                    // the dialog path.
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), PERMISSIONS_REQUEST_READ_CONTACTS)
                }
        }
    }

    /**
     * Only delegates to the superclass, so results are handled by the default behaviour.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
