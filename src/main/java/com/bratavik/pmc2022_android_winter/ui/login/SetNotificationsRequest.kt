/*
 * Defines the Volley POST that LoginViewModel.setNotifications uses. The JSONObject body is sent
 * as given, and the reply reaches the listener parsed as a JSONObject.
 */
package com.bratavik.pmc2022_android_winter.ui.login

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

class SetNotificationsRequest(
    url: String?,
    jsonRequest: JSONObject?,
    private val accessToken: Any,
    listener: Response.Listener<JSONObject>?,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(
    Request.Method.POST, url, jsonRequest,
    listener, errorListener
) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        // The header is built from the login access_token through toString, and the map is rebuilt
        // on each call with only this entry.
        headers["Authorization"] = ("Bearer " + accessToken)
        return headers
    }

    override fun getBodyContentType(): String {
        return "application/json; charset-utf8"
    }
}
