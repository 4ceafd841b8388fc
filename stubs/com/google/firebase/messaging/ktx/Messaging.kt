/** Stand-in for the Firebase Cloud Messaging SDK (outside service, not available here): `Firebase.messaging`. */
package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

private val defaultMessaging = FirebaseMessaging()

val Firebase.messaging: FirebaseMessaging
    get() = defaultMessaging
