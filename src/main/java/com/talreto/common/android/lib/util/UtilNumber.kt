package com.talreto.common.android.lib.util

import java.text.DecimalFormat

/**
 * At most two decimals, without trailing zeros: 128.0 gives "128", 3.14159 gives "3.14".
 */
fun decimalFormat(value: Double): String = DecimalFormat("0.##").format(value)
