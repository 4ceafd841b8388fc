package OooOOO0

import com.adjust.sdk.AdjustEvent

/** The text of an Adjust event for the log. */
object EventFormatter {
    fun format(event: AdjustEvent): String = event.toString()
}
