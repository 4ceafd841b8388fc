/*
 * Formats the current local date and time with a single pattern, which is built once from a
 * decoded string and shared by every call.
 */
package ads.sdk

import ad.cipher.StringCipher
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object TimestampUtils {
    @JvmField
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(StringCipher.decode("", ""))

    fun getTimestamp(): String {
        return LocalDateTime.now().format(formatter)
    }
}
