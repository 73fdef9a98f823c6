/*
 * Formats today's date and parses date strings into epoch milliseconds. Failures never throw and
 * become an empty string or 0.
 */
package com.tencent.tv.core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DataUtils {

    @JvmStatic
    fun todayDate(format: String = "yyyyMMdd") = runCatching {
        SimpleDateFormat(format, Locale.CHINESE).format(Date())
    }.getOrDefault("")

    @JvmStatic
    fun dateToMillis(date: String?, format: String = "yyyyMMdd"): Long {
        var retDate = 0L
        runCatching {
            // a null date falls back to today
            SimpleDateFormat(format, Locale.CHINESE).parse(date ?: todayDate())?.also {
                retDate = it.time.softValue
            }
        }
        // Stays 0 when parsing fails, for example when the text doesn't match the format.
        return retDate
    }

    @JvmStatic
    fun containsDate(startDate: Long, endDate: Long, date: String): Boolean {
        dateToMillis(date).also {
            // Inclusive at both ends. An unparseable date gives 0, so it falls in range only when
            // startDate <= 0.
            return startDate <= it && endDate >= it
        }
    }

}
