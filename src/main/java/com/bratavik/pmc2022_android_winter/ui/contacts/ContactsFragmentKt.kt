/*
 * Holds the request codes and top-level mutable state shared with ContactsFragment, which clears
 * mPMCContacts and resets index before each pick and fills the list one map per contact.
 */
@file:JvmName("ContactsFragmentKt")

package com.bratavik.pmc2022_android_winter.ui.contacts

import android.text.SpannableStringBuilder
import com.onegravity.contactpicker.contact.Contact
import com.onegravity.contactpicker.group.Group

val PICK_CONTACT = 100
val PICK_CONTACT_NO_RESULT = 110

val PMC_WEBVIEW = 200
val PMC_LOGINVIEW = 300
val REQUEST_CONTACT = 400

var resultPickingContacts = SpannableStringBuilder()
var mContacts: List<Contact>? = null
var mGroups: List<Group>? = null
var index = 0
var mPMCContacts = mutableListOf<HashMap<String, String>>()
val currentContact = hashMapOf<String, String>()
