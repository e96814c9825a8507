/*
 * Declares an empty view model class that has no state or methods.
 */
package com.bratavik.pmc2022_android_winter.ui.contacts

import androidx.lifecycle.ViewModel

class ContactsViewModel : ViewModel() {
}
