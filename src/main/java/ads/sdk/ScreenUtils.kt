/*
 * Returns the width in pixels of the activity's default display.
 */
package ads.sdk

import android.app.Activity

object ScreenUtils {
    @Suppress("DEPRECATION")
    fun getScreenWidth(activity: Activity): Int {
        return activity.windowManager.defaultDisplay.width
    }
}
