/*
 * Formats, parses and inspects dates with SimpleDateFormat and Calendar, building a new formatter
 * or calendar on every call, and declares the pattern constants used as defaults. Formatting uses
 * the default locale and, unless a zone is passed, the default time zone. getDate and getWeek take
 * 1-based months and convert them to Calendar's 0-based field, and getDateInfo converts back. On a
 * ParseException, string2Date returns null, while String.parseDate lets the exception propagate.
 */
package com.talreto.common.android.lib.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object UtilDate {
    /**
     * @param [timeStamp] millisecond timestamp eg: System.currentTimeMillis()
     * @param [dateFormat] date format eg: yyyy-MM-dd HH:mm:ss
     * @param [local] default: system locale
     * @param [timeZone] default: system timeZone
     */
    fun getDateFormat(
        timeStamp: Long,
        dateFormat: String,
        local: Locale = Locale.getDefault(),
        timeZone: TimeZone? = null
    ): String = SimpleDateFormat(dateFormat, local).apply {
        // A null timeZone leaves the formatter on the system default zone.
        timeZone?.let {
            this.timeZone = it
        }
    }.format(Date(timeStamp))

    fun getDateFormat(
        date: Date,
        dateFormat: String = YYYYMMDD,
        local: Locale = Locale.getDefault()
    ): String = SimpleDateFormat(dateFormat, local).format(date)

    /**
     * @param [dateFormat] date format eg: yyyy-MM-dd HH:mm:ss
     */
    fun getCurrentTime(dateFormat: String = YYYYMMDD_HHMMSS) =
        getDateFormat(System.currentTimeMillis(), dateFormat)

    fun getCurrentTimeStampSecond(): Long =
        System.currentTimeMillis().let {
            // Current epoch milliseconds have 13 digits, so this branch divides by 1000 to give
            // seconds; values of 12 digits or fewer are returned unchanged.
            if (it.toString().length > 12) it / 1000
            else it
        }

    fun getCurrentDateHour(): String = Calendar.getInstance().let {
        "${it.get(Calendar.DATE)}|${it.get(Calendar.HOUR_OF_DAY)}"
    }

    fun simpleDateFormat(date: Date): String = SimpleDateFormat.getDateInstance().format(date)

    fun moreThen(date: Date, day: Int): Boolean {
        val time = Date().time - date.time
        // The day count is widened to Long before multiplying so large spans do not overflow Int:
        // 30 days is 2,592,000,000 ms, which is above Int.MAX_VALUE. The comparison is strict, so
        // an age of exactly day days returns false.
        return time > day * 24L * 60 * 60 * 1000
    }

    fun string2Date(dateString: String, formatStr: String = YYYYMMDD): Date? {
        var date: Date? = null
        val sdf = SimpleDateFormat(formatStr, Locale.getDefault())
        try {
            date = sdf.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Null when dateString does not match formatStr.
        return date
    }

    /**
     * @param [field] Calendar.[targetField], eg: [Calendar.MONTH]
     */
    fun getDateInfo(date: Date, field: Int): Int =
        Calendar.getInstance().run {
            time = date
            when (field) {
                Calendar.YEAR -> get(Calendar.YEAR)
                // Calendar months are 0-based, so one is added. DAY_OF_MONTH is read through its
                // alias DATE, and any field not listed yields -1.
                Calendar.MONTH -> get(Calendar.MONTH) + 1
                Calendar.DAY_OF_MONTH -> get(Calendar.DATE)
                Calendar.DAY_OF_WEEK -> get(Calendar.DAY_OF_WEEK)
                Calendar.HOUR_OF_DAY -> get(Calendar.HOUR_OF_DAY)
                Calendar.MINUTE -> get(Calendar.MINUTE)
                else -> -1
            }
        }

    // 获取星期
    fun getWeek(year: Int, month: Int, day: Int): Int {
        val calendar = Calendar.getInstance()
        //yyyy-mm-dd 注意Calendar与正常日期的差别，月份从0开始计算
        calendar[Calendar.YEAR] = year
        // Only year, month and day are set. The result is Calendar's DAY_OF_WEEK, where Sunday is
        // 1 and Saturday is 7.
        calendar[Calendar.MONTH] = month - 1
        calendar[Calendar.DAY_OF_MONTH] = day
        return calendar[Calendar.DAY_OF_WEEK]
    }

    // 获取指定时间点的Date
    fun getDate(
        year: Int = getDateInfo(Date(), Calendar.YEAR),
        month: Int = getDateInfo(Date(), Calendar.MONTH),
        day: Int = getDateInfo(Date(), Calendar.DAY_OF_MONTH),
        hour: Int = 0,
        minute: Int = 0
    ): Date {
        val calendar = Calendar.getInstance()
        //yyyy-mm-dd 注意Calendar与正常日期的差别，月份从0开始计算
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month - 1
        calendar[Calendar.DAY_OF_MONTH] = day
        // Seconds and milliseconds keep the current clock values, so two calls with the same
        // arguments can return different Date values.
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        return calendar.time
    }

    fun getTimeZone(): String {
        val tz = TimeZone.getDefault()

        val isInDayLight = tz.inDaylightTime(Date())

        UtilLog.d("UtilDate", "-----getTimeZone isInDayLight $isInDayLight || ${tz.getDisplayName(false, TimeZone.SHORT, Locale.PRC)} ||  ${tz.getDisplayName(true, TimeZone.SHORT, Locale.PRC)}")
        // Picks the daylight or standard short name depending on whether the zone is in daylight
        // time at this moment, rendered with the PRC locale.
        return tz.getDisplayName(isInDayLight, TimeZone.SHORT, Locale.PRC)
    }

    fun getTimeZoneList() {

        val ids = TimeZone.getAvailableIDs()
        // Logs every available zone id together with its TimeZone; nothing is returned.
        for (id in ids) {

            val tz = TimeZone.getTimeZone(id)

            UtilLog.d("UtilDate", "-----tz $id || $tz")
        }

        UtilLog.d("UtilDate", "-----size ${ids.size}")


    }

}

const val YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd-HH-mm-ss"

const val YYYYMMDD_WITH_DASH = "yyyy-MM-dd"
const val YYYYMMDD_WITH_DOT = "yyyy.MM.dd"

// Date
fun Date.formatted(pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(this)


// String
@Throws(ParseException::class)
fun String.parseDate(pattern: String): Date =
    SimpleDateFormat(pattern, Locale.getDefault()).parse(this)

const val YYYYMMDDHHMMSS = "yyyyMMddHHmmss"
const val YYYYMMDDHHMMssSSS = "yyyyMMddHHmmssSSS"
const val YYYYMMDD_HHMM = "yyyy-MM-dd HH:mm"
const val YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss"
const val YYYYMMDD = "yyyyMMdd"
const val HHMMSS = "HHmmss"
const val HHMM = "HH:mm"
const val MMDDHHMM = "MM-dd HH:mm"
const val EEEDDMMMHHMM = "EEE-dd-MMM HH:mm"
const val MMSS = "mm:ss"
const val MMMDDHHMM = "MMM dd HH:mm"
const val MMMDD = "MMM dd"
