package ad.events

/**
 * The events of one ad unit, from the ad platform up to the per-unit controller that tells the host.
 * The names are those of ad.callback.AdController, the listener at the end of the chain.
 */
interface AdListener2 {
    /** A load was requested. */
    fun onStart()

    /** The ad loaded; [revenue] carries the load time in seconds. */
    fun onRevenue(adPlatform: AdPlatform?, revenue: Float?)

    /** The load failed; [revenue] carries the time until it failed, in seconds. */
    fun onBidFailure(code: Int?, message: String?, revenue: Float? = null)

    fun onImpression(adId: String?)

    /** The ad is on screen. */
    fun onShow(adId: String?)

    fun onShowFailure(code: Int?, message: String?, placement: String? = null)

    fun onClick(placement: String?)

    /** The ad closed, [completed] when it was watched to the end (the reward is earned). */
    fun onClose(completed: Boolean, placement: String?)
}
