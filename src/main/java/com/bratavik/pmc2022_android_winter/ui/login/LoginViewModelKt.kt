/*
 * Shared strings for the raw login reply and the summary JSON, both empty until set.
 */
@file:JvmName("LoginViewModelKt")

package com.bratavik.pmc2022_android_winter.ui.login

var saveLoginResponse: String = ""
var saveMyPmcResponse: String = ""
