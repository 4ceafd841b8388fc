package com.example.ad_lib.sdk.enums

/** Where WCommercialSDK.shareMessage shares to. */
enum class ShareMethod {
    Type_System, Type_FaceBook, Type_Twitter, Type_WhatsApp, Type_Messenger
}
