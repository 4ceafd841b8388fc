package com.example.host

import android.app.Application
import com.example.ad_lib.sdk.WCommercialSDK

/** The host's Application: starts the SDK as the SDK's README asks. */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        WCommercialSDK.setOpenLog(true)
        Host.call("WCommercialSDK.init") { WCommercialSDK.init(this) }
    }
}
