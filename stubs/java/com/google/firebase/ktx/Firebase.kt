// Stand-in for Firebase's Kotlin entry point (com.google.firebase:firebase-common-ktx): Firebase
// Cloud Messaging needs Google Play services on the device, which no machine here has.
package com.google.firebase.ktx

object Firebase
