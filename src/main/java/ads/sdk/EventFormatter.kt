package ads.sdk

import com.adjust.sdk.AdjustEvent

/** The text of an Adjust event for the log: its token, and its revenue when it has one. */
object EventFormatter {
    fun format(event: AdjustEvent): String =
        if (event.revenue == null) event.eventToken else "${event.eventToken} ${event.revenue} ${event.currency}"
}
