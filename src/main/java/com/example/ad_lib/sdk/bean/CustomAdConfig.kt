/*
 * Describes one custom ad: its text, image, video, privacy and link URLs, target package, rating,
 * a weight, and a RAM range between minRam and maxRam.
 */
package com.example.ad_lib.sdk.bean

data class CustomAdConfig(
    var adDescription: String,
    var adTitle: String,
    var appIconUrl: String,
    var appName: String,
    var backgroundUrl: String,
    var bannerUrl: String,
    var deepLink: String,
    var packName: String,
    var privacyUrl: String,
    var rating: Float,
    var videoUrl: String,
    var weight: Double,
    var minRam: Double,
    var maxRam: Double
)
