/*
 * Defines a Volley POST that sends the given JSONObject as its body and parses the reply as a
 * JSONObject. It adds a Bearer Authorization header built from the login access token.
 */
package com.bratavik.pmc2022_android_winter.ui.login

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

//Class for setNotificationDevice request
class SetNotificationDeviceRequest(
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
        // The token is typed Any and joined through toString, so any value read from the login
        // JSON is accepted. This is the only header set.
        headers["Authorization"] = ("Bearer " + accessToken)
        return headers
    }
    override fun getBodyContentType(): String? {
        return "application/json; charset-utf8"
    }
}
