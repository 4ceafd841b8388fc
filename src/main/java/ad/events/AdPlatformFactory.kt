/*
 * Maps a business key to one of three AdNetwork objects using cipher-produced key constants, and
 * returns null for any other key.
 */
package ad.events

import ad.sdk.AdManager
import app.ad.custom.CustomAdHandler
import app.ads.IronSourceAdapter
import net.syrovel.StringCipher

class AdPlatformFactory {
    fun getPlatform(business: String): AdNetwork? {
        return when (business) {
            StringCipher.decrypt("", "") -> CustomAdHandler
            StringCipher.decrypt("", "") -> IronSourceAdapter
            StringCipher.decrypt("", "") -> AdManager
            else -> null
        }
    }
}
