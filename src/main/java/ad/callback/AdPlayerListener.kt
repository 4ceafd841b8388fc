/*
 * Bridges ExoPlayer playback events to the ad activity: the moment of readiness is timed against
 * the activity's start time, and both normal completion and playback errors close out the ad
 * through onCountdownFinished.
 */
package ad.callback

import ad.strings.StringDecoder
import ads.sdk.Logger
import com.example.ad_lib.ad.WCustomAdActivity
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Player.STATE_ENDED
import com.google.android.exoplayer2.Player.STATE_READY

class AdPlayerListener(@JvmField val activity: WCustomAdActivity): Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        super.onPlaybackStateChanged(state)
        if(state == STATE_READY){
            val endTime = System.currentTimeMillis()
            // Logs the milliseconds from the activity's recorded start until the player is ready.
            Logger.log(StringDecoder.decode("", "") + (endTime - WCustomAdActivity.getStartTime(activity)) + StringDecoder.decode("", ""))
        }
        if(state == STATE_ENDED){
            WCustomAdActivity.onCountdownFinished(activity)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)
        // An error finishes the countdown the same way STATE_ENDED does.
        WCustomAdActivity.onCountdownFinished(activity)
    }
}
