/*
 * Defines the authorized Volley GET that LoginViewModel.getMyPMCSummary uses, and passes the reply
 * body to the listener unchanged as a string.
 */
package com.bratavik.pmc2022_android_winter.ui.login

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class GetMyPmcSummaryRequest(
    url: String?,
    private val accessToken: Any,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(
    Request.Method.GET, url,
    listener,
    errorListener
) {
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        // The map is rebuilt on each call and holds only this Bearer header, built from the
        // token's toString.
        headers["Authorization"] = ("Bearer " + accessToken)
        return headers
    }

    override fun getBodyContentType(): String? {
        return "application/json; charset-utf8"
    }

}
