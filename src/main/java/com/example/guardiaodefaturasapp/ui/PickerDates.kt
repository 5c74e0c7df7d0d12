/*
 * Both conversions go through sameDay, so only the calendar day survives and any time of day is
 * dropped.
 */
package com.example.guardiaodefaturasapp.ui

import java.util.Calendar
import java.util.TimeZone

// The Material3 DatePicker selects days as UTC midnights, while the app keeps its dates as
// instants shown in the device's time zone. These carry the calendar day from one to the other.

/** The device-zone midnight of the day that a DatePicker selection (a UTC midnight) names. */
fun pickerDateToLocal(pickerMillis: Long): Long = sameDay(pickerMillis, TimeZone.getTimeZone("UTC"), TimeZone.getDefault())

/** The UTC midnight that makes a DatePicker select the device-zone day of [localMillis]. */
fun localDateToPicker(localMillis: Long): Long = sameDay(localMillis, TimeZone.getDefault(), TimeZone.getTimeZone("UTC"))

/**
 * Reads year, month and day in from, then rebuilds that day's midnight in to. Example at UTC−3:
 * the UTC midnight of the 10th reads as the 10th, giving 03:00 UTC on the 10th.
 */
private fun sameDay(millis: Long, from: TimeZone, to: TimeZone): Long {
    val day = Calendar.getInstance(from).apply { timeInMillis = millis }
    return Calendar.getInstance(to).apply {
        clear()
        set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis
}
