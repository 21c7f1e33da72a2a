/*
 * Lets the user view and change four daily times (breakfast, lunch, dinner, sleep). Each time is
 * kept in MyData under its own key as "HH:mm" text. onCreateView inflates the layout and calls
 * initView once for each button and label pair. initView shows the stored text and wires the
 * button to showTimePickerDialog. That dialog opens a picker at the stored or default time, then
 * writes the choice back to both MyData and the label.
 */
package com.dorvavan.tzuchimedicalapp.screen.user

import android.app.TimePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyData
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Schedule : Fragment() {
    companion object {
        /**
         * Inside the companion, this::class is the companion's own class, so the log tag is a
         * canonical name ending in ".Companion".
         */
        private val myTag = this::class.java.canonicalName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(myTag, "onCreateView...")
        MainActivity.setActionBar(requireActivity(), "", true)
        val layout = inflater.inflate(R.layout.user_schedule, container, false)

        layout.findViewById<View>(R.id.btn_time_of_breakfast).also {
            val textView = layout.findViewById<TextView>(R.id.txt_time_of_breakfast)
            initView(it, textView, "TimeOfBreakfast", "08:00")
        }
        layout.findViewById<View>(R.id.btn_time_of_lunch).also {
            val textView = layout.findViewById<TextView>(R.id.txt_time_of_lunch)
            initView(it, textView, "TimeOfLunch", "12:00")
        }
        layout.findViewById<View>(R.id.btn_time_of_dinner).also {
            val textView = layout.findViewById<TextView>(R.id.txt_time_of_dinner)
            initView(it, textView, "TimeOfDinner", "18:30")
        }
        layout.findViewById<View>(R.id.btn_time_of_sleep).also {
            val textView = layout.findViewById<TextView>(R.id.txt_time_of_sleep)
            initView(it, textView, "TimeOfSleep", "22:00")
        }
        return layout
    }

    private fun initView(btnView: View, textView: TextView, settingKey: String, defaultTimeText: String) {
        btnView.setOnClickListener {
            showTimePickerDialog(textView, settingKey, defaultTimeText)
        }
        // With nothing stored, the label shows the placeholder rather than the default time; the
        // default only seeds the picker.
        val savedTimeText = MyData(requireActivity()).getString(settingKey, "- - - -")
        textView.text = savedTimeText
    }

    private fun showTimePickerDialog(textView: TextView, settingKey: String, defaultTimeText: String) {
        val savedTimeText = MyData(requireActivity()).getString(settingKey, defaultTimeText)
        val savedCalendar = Calendar.getInstance()
        try {
            val dateFormat = SimpleDateFormat("HH:mm", Locale.TAIWAN)
            // Only the hour and minute of the parsed date are used, so "18:30" gives hour 18 and
            // minute 30. If parsing fails, the calendar keeps the current time and the picker
            // opens at now.
            savedCalendar.time = dateFormat.parse(savedTimeText) ?: Date()
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        val savedHour = savedCalendar[Calendar.HOUR_OF_DAY]
        val savedMinute = savedCalendar[Calendar.MINUTE]
        // The final false asks for a 12-hour picker, but the callback always formats 24-hour text,
        // so choosing 6:30 PM stores "18:30".
        val timePickerDialog = TimePickerDialog(activity,
                { _, hourOfDay, minute ->
                    val selectedCalendar: Calendar = Calendar.getInstance()
                    selectedCalendar[Calendar.HOUR_OF_DAY] = hourOfDay
                    selectedCalendar[Calendar.MINUTE] = minute
                    val dateFormat = SimpleDateFormat("HH:mm", Locale.TAIWAN)
                    val selectedTimeText = dateFormat.format(selectedCalendar.time)
                    // Skips the write when the label already shows this time. The placeholder
                    // never equals a formatted time, so the first pick is always saved, even when
                    // it matches the default.
                    if (textView.text.toString() != selectedTimeText) {
                        val data = MyData(requireActivity())
                        data.putString(settingKey, selectedTimeText)
                        textView.text = selectedTimeText
                    }
                }, savedHour, savedMinute, false)
        timePickerDialog.show()
    }
}
