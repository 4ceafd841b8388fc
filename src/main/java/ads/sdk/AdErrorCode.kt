package ads.sdk

/** The callers' names for the tracked-event enum. */
typealias AdErrorCode = ad.tracking.AdEvent
