package ad.tracking

/**
 * The tracked ad events. TrackingHelper branches on the ordinal, so the order decides what each event
 * carries: 0 request, 1 load failure (code and message), 2 load (seconds), 3 load failure (seconds),
 * 4 impression, 5 shown (ad type), 6 show failure (code and message), 7 click, 8 close, 9 show call.
 * The callers' other names for the same events are the aliases below.
 */
enum class AdEvent {
    SHOW, BID_FAILURE, REVENUE, FAILURE, IMPRESSION, SHOWN, SHOW_FAILURE, CLICK, CLOSE, EVENT_SHOW;

    companion object {
        @JvmField val AD_LOADED = SHOW
        @JvmField val This = BID_FAILURE
        @JvmField val AD_ERROR = BID_FAILURE
        @JvmField val EMPTY_ID = BID_FAILURE
        @JvmField val AD_REVENUE = REVENUE
        @JvmField val AD_PRICE = FAILURE
        @JvmField val AD_FAILED = IMPRESSION
        @JvmField val AD_SHOW = SHOWN
        @JvmField val AD_SHOW_FAIL = SHOW_FAILURE
        @JvmField val EVENT_SHOW_FAIL = SHOW_FAILURE
        @JvmField val LOAD_ERR_UNKNOWN = SHOW_FAILURE
        @JvmField val AD_CLICK = CLICK
        @JvmField val AD_CLOSE = CLOSE
        @JvmField val DISMISSED = CLOSE
        @JvmField val APP_START = EVENT_SHOW
        @JvmField val EVENT_INTERSTITIAL_SHOW = EVENT_SHOW
    }
}
