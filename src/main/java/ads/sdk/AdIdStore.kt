/*
 * Keeps the device advertising ID in memory. init fetches the ID from Google Play services on an
 * IO coroutine, records it through EventTracker and then calls TrackingHelper.loginStoredUser.
 * loadAdvertisingId falls back to EventTracker's preferences when the field is null or empty.
 * Callers on other threads may see null until the background fetch has finished.
 */
package ads.sdk

import ad.cipher.StringCipher
import android.app.Application
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdIdStore {
    var advertisingId: String? = null

    /**
     * Preferences are read only while the field is null or empty, so a non-empty ID is returned
     * directly; the result is still null if nothing was stored.
     */
    fun loadAdvertisingId(): String? {
        if (TextUtils.isEmpty(advertisingId)) {
            advertisingId = EventTracker.getInstance().prefs.getString(StringCipher.decode("", ""), null)
        }
        return advertisingId
    }

    @JvmStatic
    fun init(context: Application) {
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
            var adInfo: AdvertisingIdClient.Info? = null
            // Each failure below is logged and leaves adInfo null, so the block after the catches
            // is skipped.
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: IOException) {
                Logger.log(StringCipher.decode("", ""))
            } catch (e: GooglePlayServicesNotAvailableException) {
                Logger.log(StringCipher.decode("", ""))
            } catch (e: Exception) {
                Logger.log(StringCipher.decode("", "") + e.toString())
            }

            if (adInfo != null) {
                advertisingId = adInfo.id
                Logger.log(StringCipher.decode("", "") + advertisingId + StringCipher.decode("", ""))
                // The ID is tracked only when it is non-empty, but loginStoredUser still runs
                // whenever adInfo was returned.
                if (!TextUtils.isEmpty(advertisingId)) {
                    EventTracker.getInstance().track(StringCipher.decode("", ""), advertisingId)
                }
                TrackingHelper.loginStoredUser()
            }
        }
    }
}
