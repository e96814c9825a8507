/*
 * Holds fixed placeholder text, exposed read-only as LiveData while the mutable holder stays
 * private.
 */
package com.bratavik.pmc2022_android_winter.ui.fundraising

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FundraisingViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is Fundraising Fragment"
    }
    val text: LiveData<String> = _text
}
