package no.calvadex.mobile.util

import android.content.Context
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The app's date formats in the operator's time zone: "dd.MM.yyyy", with "HH:mm" unless only the
 * date is wanted. Kotlin callers name the dateOnly argument, so this is a Kotlin object.
 */
object DateDefaults {

    @JvmStatic
    fun formatDate(time: Long, dateOnly: Boolean): String {
        val format = SimpleDateFormat(if (dateOnly) "dd.MM.yyyy" else "dd.MM.yyyy HH:mm", DrawableUtils.NORWEGIAN_LOCALE)
        format.timeZone = TimeZones.DATE_TIME_ZONE
        return format.format(Date(time))
    }

    @JvmStatic
    fun formatDateTime(time: Long, context: Context): String = formatDate(time, false)
}
