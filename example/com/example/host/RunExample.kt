package com.example.host

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Runs the example host under Robolectric (the Android host here): the app starts, its Activity opens and closes. Not a test: it asserts nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class)
class RunExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        Host.call("main looper runs what the SDK queued") { shadowOf(Looper.getMainLooper()).idle() }
        activity.pause().stop().destroy()
    }
}
