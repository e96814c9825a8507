/*
 * Shows a brief Snackbar on the given view, then loads a fixed FAQ web page into the WebView found
 * inside that view.
 */
package com.bratavik.pmc2022_android_winter.ui.faq

import android.view.View
import android.webkit.WebView
import androidx.lifecycle.ViewModel
import com.google.android.material.snackbar.Snackbar
import com.bratavik.pmc2022_android_winter.R

class FaqViewModel : ViewModel() {

    fun doViewWebView(view: View) {
        Snackbar.make(view, "Trying to view page FAQ", Snackbar.LENGTH_LONG)
            .setAction("Action", null).show()

        // The non-null type means a view without this id throws here.
        var wvCommments: WebView = view.findViewById(R.id.webview)
        wvCommments.loadUrl("https://secure.charity-ride.example/home/faq")
    }
}
