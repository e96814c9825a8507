/*
 * Builds a Volley POST whose getParams returns the user name, the password and
 * grant_type=password, and Volley form-encodes these into the request body.
 */
package com.bratavik.pmc2022_android_winter.ui.login

import android.widget.EditText
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

open class DoLoginStringRequest(
    usernameText: EditText,
    passwordText: EditText,
    url: String?,
    listener: Response.Listener<String>?,
    errorListener: Response.ErrorListener?
) : StringRequest(
    Request.Method.POST, url,
    listener,
    errorListener
) {
    /**
     * Both fields are read once, when the request is built, so later edits to the inputs do not
     * change what is sent.
     */
    val d1 = usernameText.text.toString()
    val d2 = passwordText.text.toString()
    override fun getParams(): Map<String, String> {
        return mapOf("username" to d1, "password" to d2, "grant_type" to "password")
    }
}
