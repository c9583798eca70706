package com.talreto.common.android.lib.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every field is separated by dashes, unlike YYYYMMDD_HHMMSS, which uses a space and colons.
 */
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
/**
 * The lower-case ss marks seconds, and SSS adds milliseconds.
 */
const val YYYYMMDDHHMMssSSS = "yyyyMMddHHmmssSSS"
const val YYYYMMDD_HHMM = "yyyy-MM-dd HH:mm"
const val YYYYMMDD_HHMMSS = "yyyy-MM-dd HH:mm:ss"
const val YYYYMMDD = "yyyyMMdd"
const val HHMMSS = "HHmmss"
const val HHMM = "HH:mm"
const val MMDDHHMM = "MM-dd HH:mm"
/**
 * EEE and MMM give day and month names in the default locale.
 */
const val EEEDDMMMHHMM = "EEE-dd-MMM HH:mm"
const val MMSS = "mm:ss"
const val MMMDDHHMM = "MMM dd HH:mm"
const val MMMDD = "MMM dd"
