/*
 * Looks up the device vibrator on each call, taking VibratorManager's default vibrator on Android
 * 12 (API S) and later and the older Vibrator service below that. With it the methods start a
 * one-shot vibration, play a pattern, or cancel. No state is kept between calls.
 */
package ads.sdk

import ad.cipher.StringCipher
import android.app.Application
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager

object VibrationUtils {
    @JvmStatic
    fun vibrate(context: Application, millis: Long) {
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = context.getSystemService(StringCipher.decode("", "")) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(StringCipher.decode("", "")) as Vibrator
        }
        // Vibrates for millis milliseconds; like the other calls here it needs the VIBRATE
        // permission.
        vibrator.vibrate(millis)
    }

    @JvmStatic
    fun vibrate(context: Application, pattern: LongArray, repeat: Int) {
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = context.getSystemService(StringCipher.decode("", "")) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(StringCipher.decode("", "")) as Vibrator
        }
        // Pattern entries alternate wait and vibrate durations starting with a wait, e.g. [0, 200,
        // 100, 200] buzzes 200 ms, pauses 100 ms, then buzzes 200 ms. repeat is the index where
        // looping restarts, or -1 to play once.
        vibrator.vibrate(pattern, repeat)
    }

    @JvmStatic
    fun cancelVibration(context: Application) {
        val vibrator: Vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vm = context.getSystemService(StringCipher.decode("", "")) as VibratorManager
            vm.defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(StringCipher.decode("", "")) as Vibrator
        }
        // A failure to cancel is printed and swallowed, so callers never get an exception from it.
        try {
            vibrator.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
