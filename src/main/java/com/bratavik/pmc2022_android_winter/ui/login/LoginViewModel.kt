/*
 * Runs the login flow as a chain of Volley requests started from a view. A form POST gets a token,
 * then a device registration POST and a notification settings POST follow, while a summary GET
 * runs alongside and leads to the home screen. Later steps read access_token and Main_ID from the
 * login JSON, and the summary steps also read ProfileName. Results go into shared top-level
 * variables rather than ViewModel fields. Each method returns as soon as its request is queued,
 * and each error listener shows the server's message, or a network or general error, as toasts.
 */
package com.bratavik.pmc2022_android_winter.ui.login

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar
import com.bratavik.pmc2022_android_winter.LOGIN_SESSION
import com.bratavik.pmc2022_android_winter.R
import com.bratavik.pmc2022_android_winter.fcmRegistrationID
import com.bratavik.pmc2022_android_winter.jsonFromLogin
import com.bratavik.pmc2022_android_winter.myMainID
import com.bratavik.pmc2022_android_winter.myProfileName
import com.bratavik.pmc2022_android_winter.prefs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state of its own. The passed view supplies the Context for queues and toasts and the
 * NavController for navigation.
 */
class LoginViewModel : ViewModel() {

    //function to do login request and save json result into saveLoginResponse
    fun doLogin(view: View) {
        // Both ids must exist in the passed view as EditText.
        val usernameText = view.findViewById<EditText>(R.id.UserName)
        val passwordText = view.findViewById<EditText>(R.id.Password)

        //Debug log of the entered user name
        val uStr = usernameText.text.toString()
        Log.d(uStr, uStr)

        //Make keyboard disappear after input
        val imm =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.RESULT_UNCHANGED_SHOWN)

        //LOGIN REQUEST TO GET ALL THE GOOD JSON DATA
        val queue = Volley.newRequestQueue(view.context)
        // Each method makes its own queue, and clearing its cache keeps a stored reply from being
        // served in place of a fresh one.
        queue.cache.clear()

        //Real Login Request
        // Request a string response from the provided URL.
        val getRequest: StringRequest =
            DoLoginStringRequest(usernameText, passwordText, "https://api.example/token",
                Response.Listener<String> { response ->
                    saveLoginResponse = response
                    // The reply must be a JSON object, or the constructor throws JSONException
                    // here, after saveLoginResponse already holds the raw text.
                    val loginInfo = JSONObject(response)
                    // getMyPMCSummaryFromFab expects an object of this shape, with access_token,
                    // Main_ID and ProfileName.
                    jsonFromLogin = loginInfo
                    // Both follow-up chains start at once and do not wait for each other, so
                    // navigation from the summary can happen before the notification settings are
                    // saved.
                    setNotificationDevice(view, loginInfo)
                    getMyPMCSummary(view, loginInfo)
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        // A null networkResponse means no HTTP reply arrived, as with no
                        // connection or a timeout, so there is no body to read and the fixed text
                        // is toasted three times.
                        for (x in 1..3) {
                            val errMsg = "Network error - please check your connection and try again."
                            Toast.makeText(view.context, errMsg, Toast.LENGTH_SHORT).show()

                        }
                    } else {
                        // An HTTP error reply is read for error_description; any other body shows
                        // a general error.
                        val obj = try { JSONObject(error.networkResponse.data.toString(Charsets.UTF_8)) } catch (e: JSONException) { JSONObject() }
                        // Example: a body {"error_description":"Bad credentials"} shows "Bad
                        // credentials", while a non-JSON body becomes an empty object and
                        // optString falls back to "General error".
                        for (x in 1..3) {
                            Toast.makeText(view.context, obj.optString("error_description", "General error"), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
        // add returns at once, and Volley later delivers the reply to the listeners on the main
        // thread.
        queue.add(getRequest)
    }

    /**
     * Reads Main_ID and access_token with get, which throws JSONException if either key is
     * missing, then posts the device registration and, on success, calls setNotifications with the
     * same login JSON.
     */
    @Throws(JSONException::class)
    fun setNotificationDevice(view: View, json: JSONObject) {
        val myID = json.get("Main_ID")
        val accessToken = json.get("access_token")

        // getMyPMCSummary sets this from the same key, so either order leaves the same value.
        myMainID = myID.toString()

        val queue = Volley.newRequestQueue(view.context)
        queue.cache.clear()
        val jsonobj = JSONObject()
        jsonobj.put("DeviceID", "android_id")
        // RegistrationID is read from fcmRegistrationID at this moment, and a null value leaves
        // the key out, because org.json put with null removes the mapping.
        jsonobj.put("RegistrationID", fcmRegistrationID)
        jsonobj.put("DeviceInfo", "Android")

        //Do the Post request to set the notification device.
        val jsonRequest: JsonObjectRequest =
            SetNotificationDeviceRequest("https://api.example/api/app/setNotificationDevice", jsonobj, accessToken,
                Response.Listener<JSONObject> { response ->
                    setNotifications(view, json)
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        for (x in 1..3) {
                            val errMsg = "Network error - please check your connection and try again."
                            Toast.makeText(view.context, errMsg, Toast.LENGTH_SHORT).show()

                        }
                    } else {
                        val obj = try { JSONObject(error.networkResponse.data.toString(Charsets.UTF_8)) } catch (e: JSONException) { JSONObject() }
                        for (x in 1..3) {
                            Toast.makeText(view.context, obj.optString("error_description", "General error"), Toast.LENGTH_SHORT).show()
                        }

                    }
                }
            )
        // The reply body is ignored, and only a success moves the chain on to setNotifications.
        queue.add(jsonRequest)

    }

    /**
     * Posts the notification settings with the login token. On success it shows a confirmation and
     * saves the raw login reply as the session, and get throws JSONException when Main_ID or
     * access_token is missing.
     */
    fun setNotifications(view: View, json: JSONObject) {
        //Set nofifications is the next functioning request in chain.
        val myID = json.get("Main_ID")
        val accessToken = json.get("access_token")

        val queue = Volley.newRequestQueue(view.context)
        queue.cache.clear()
        val jsonobj = JSONObject()
        val jsonItem1 = JSONObject()
        val jsonItem2 = JSONObject()
        val jsonItem3 = JSONObject()
        val jsonItem4 = JSONObject()
        val jsonItem5 = JSONObject()
        val jsonArray: JSONArray = JSONArray()

        // The finished body is {status:"", AWSToken:"", deviceID:"android_id", target:"FCM",
        // items:[{recordtype:"donation_WC", enabled:"yes"}, …]}, with five items kept in insertion
        // order.
        jsonobj.put("status", "")
        jsonobj.put("AWSToken", "")
        jsonobj.put("deviceID", "android_id")
        jsonobj.put("target", "FCM")

        // Each record type needs its own object, because JSONArray.put stores the reference and a
        // reused object would show the last values in every entry.
        jsonItem1.put("recordtype", "donation_WC")
        jsonItem1.put("enabled", "yes")
        jsonArray.put(jsonItem1)
        jsonItem2.put("recordtype", "history_WC")
        jsonItem2.put("enabled", "yes")
        jsonArray.put(jsonItem2)
        jsonItem3.put("recordtype", "adjustment_WC")
        jsonItem3.put("enabled", "yes")
        jsonArray.put(jsonItem3)
        jsonItem4.put("recordtype", "adjustment_del_WC")
        jsonItem4.put("enabled", "yes")
        jsonArray.put(jsonItem4)
        jsonItem5.put("recordtype", "donation_del_WC")
        jsonItem5.put("enabled", "yes")
        jsonArray.put(jsonItem5)
        jsonobj.put("items", jsonArray)

        //Do the Post request to set the notifications.
        val jsonRequest: JsonObjectRequest =
            SetNotificationsRequest("https://api.example/api/app/setNotifications", jsonobj, accessToken,
                Response.Listener<JSONObject> { response ->
                val successMsg= "Successfully logged into Acme"
                Snackbar.make(view, successMsg, Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show()
                // The raw login reply from doLogin is saved under LOGIN_SESSION, and apply writes
                // it in the background.
                prefs?.edit()!!.putString(LOGIN_SESSION, saveLoginResponse.toString()).apply()
                val result = Intent().putExtra("loginResult", saveLoginResponse.toString())
            },
                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        for (x in 1..3) {
                            val errMsg = "Network error - please check your connection and try again."
                            Toast.makeText(view.context, errMsg, Toast.LENGTH_SHORT).show()

                        }
                    } else {
                        val obj = try { JSONObject(error.networkResponse.data.toString(Charsets.UTF_8)) } catch (e: JSONException) { JSONObject() }
                        for (x in 1..3) {
                            Toast.makeText(view.context, obj.optString("error_description", "General error"), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
        queue.add(jsonRequest)
    }

    //function to get summary info for user by using GetSummary request with valid access token from login
    fun getMyPMCSummary(view: View, json: JSONObject) {
        // Needs access_token, Main_ID and ProfileName in the login JSON, and get throws
        // JSONException for a missing key. toString turns any value into text, so a numeric
        // Main_ID of 42 becomes "42".
        val accessToken = json.get("access_token")
        myMainID = json.get("Main_ID").toString()
        myProfileName = json.get("ProfileName").toString()

        val queue = Volley.newRequestQueue(view.context)
        queue.cache.clear()

        // Request a string response from the provided URL.
        val getWcRequest =
            GetMyPmcSummaryRequest("https://api.example/api/app/getMyWCSummary", accessToken,
                Response.Listener<String> { response ->
                val myPmcSummary = JSONObject(response)
                System.out.println(myPmcSummary)
                // The summary is stored re-serialized from the parsed object, so it holds the same
                // data as the reply but its formatting may differ.
                saveMyPmcResponse = myPmcSummary.toString()
                // Navigation waits 3000 ms after the summary arrives, and happens only if the login
                // screen is still shown. popUpTo the start destination, inclusive, clears the back
                // stack so Back does not return to login.
                Handler().postDelayed({
                    // The no-argument Handler binds to the current thread's looper, which is the
                    // main thread where Volley delivers, so navigation runs on the UI thread.
                    if (view.isAttachedToWindow) view.findNavController().navigate(
                        R.id.nav_home, null, NavOptions.Builder().setPopUpTo(
                            view.findNavController().graph.startDestinationId, true
                        ).build())}, 3000)
            },

                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        for (x in 1..3) {
                            Toast.makeText(view.context,"Network error - please check your connection and try again.", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        val obj = try { JSONObject(error.networkResponse.data.toString(Charsets.UTF_8)) } catch (e: JSONException) { JSONObject() }
                        for (x in 1..3) {
                            // This endpoint's error key is Message. A body {"Message":"Denied"}
                            // shows "Denied Please re-login", and any other body shows "General
                            // error Please re-login".
                            Toast.makeText(view.context, obj.optString("Message", "General error")+" Please re-login", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            )
        queue.add(getWcRequest)
    }

    //function to get summary info for user by using GetSummary request with valid access token from fab
    @Throws(JSONException::class)
    fun getMyPMCSummaryFromFab(view: View, json: JSONObject) {
        // Works like getMyPMCSummary but uses GetMyPmcSummaryFromFabRequest and never navigates,
        // so it only refreshes myMainID, myProfileName and saveMyPmcResponse.
        val accessToken = json.get("access_token")
        myMainID = json.get("Main_ID").toString()
        myProfileName = json.get("ProfileName").toString()

        val queue = Volley.newRequestQueue(view.context)
        queue.cache.clear()

        // Request a string response from the provided URL.
        val getWcRequest =
            GetMyPmcSummaryFromFabRequest("https://api.example/api/app/getMyWCSummary", accessToken,
                Response.Listener<String> { response ->
                    val myPmcSummary = JSONObject(response)
                    System.out.println(myPmcSummary)
                    // Overwrites any summary stored earlier, and no screen change follows.
                    saveMyPmcResponse = myPmcSummary.toString()
                },
                Response.ErrorListener { error ->
                    if (error.networkResponse == null) {
                        for (x in 1..3) {
                            Toast.makeText(view.context,"Network error - please check your connection and try again.", Toast.LENGTH_LONG).show()
                        }
                    } else {
                        val obj = try { JSONObject(error.networkResponse.data.toString(Charsets.UTF_8)) } catch (e: JSONException) { JSONObject() }
                        for (x in 1..3) {
                            Toast.makeText(view.context, obj.optString("Message", "General error")+" Please re-login", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            )
        queue.add(getWcRequest)
    }
}
