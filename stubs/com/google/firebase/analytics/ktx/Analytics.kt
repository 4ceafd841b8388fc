/** Stand-in for the Firebase Analytics SDK (outside service, not available here): `Firebase.analytics`. */
package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

private val defaultAnalytics = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = defaultAnalytics
