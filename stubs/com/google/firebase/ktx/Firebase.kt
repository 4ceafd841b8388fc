/** Stand-in for the Firebase SDK (outside service, not available here): entry point of the Kotlin extensions. */
package com.google.firebase.ktx

object Firebase
