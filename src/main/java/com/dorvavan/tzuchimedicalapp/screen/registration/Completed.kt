/*
 * Shows the confirmation screen after a registration, with the sequence number and outpatient note
 * stored in MyData under SeqNo and OpdNote. Its two buttons leave the registration flow by
 * switching the bottom navigation to the info or reminders tab.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyData

class Completed : Fragment() {

    companion object {
        private val myTag = this.javaClass.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(myTag, "onCreateView...")

        MainActivity.setActionBar(activity!!, "掛號完成", false)
        MainActivity.showClinicHoursButton(activity!!)

        val view = inflater.inflate(R.layout.reg_completed, container, false)

        val data = MyData(activity!!)
        view.findViewById<TextView>(R.id.completed_seq_no).text =
            data.getString("SeqNo", "")
        val opdNote = data.getString("OpdNote", "")
        // OpdNote is rendered as HTML in compact mode. This Html.fromHtml overload with a flags
        // argument needs API level 24 or later.
        view.findViewById<TextView>(R.id.completed_opd_note).text = Html.fromHtml(opdNote, Html.FROM_HTML_MODE_COMPACT)

        // Setting selectedItemId switches tabs through the activity's BottomNavigationView, not
        // through this fragment's NavController.
        view.findViewById<Button>(R.id.completed_to_reg_home).setOnClickListener {
            activity!!.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_info
        }
        view.findViewById<Button>(R.id.completed_to_remind).setOnClickListener {
            activity!!.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_reminders
        }

        return view
    }
}
