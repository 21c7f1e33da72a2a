/*
 * Builds the registration-completed screen once the fragment is attached to an activity. It sets
 * the action bar title, shows the clinic-hours button and inflates the layout. It then copies nine
 * strings read from MyData into TextViews whose ids have the same names as the keys. Two buttons
 * leave the screen by changing the selected item of the activity's bottom navigation view, one to
 * the info tab and one to the reminders tab.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyData

class CompletedCovid : Fragment() {

    companion object {
        /**
         * Declared inside the companion, so this::class resolves to the companion object's class
         * and the log tag is the canonical name ending in .Companion, not the fragment's own name.
         */
        private val myTag: String = this::class.java.canonicalName

    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View {
        Log.d(myTag, "onCreateView...")
        // activity!! throws if the fragment is not attached, so this method and the click handlers
        // below depend on an attached activity.
        MainActivity.setActionBar(activity!!, "掛號完成", false)
        MainActivity.showClinicHoursButton(activity!!)
        val view = inflater.inflate(R.layout.reg_completed_covid, container, false)


        // Each key is read once when the view is created, so later changes in MyData do not reach
        // these labels until the view is rebuilt.
        val data = MyData(activity!!)
        val dateText= data.getString("lblDate_F_Text","")
        val pncText= data.getString("lblPNC_F_Text","")
        val secText= data.getString("lblSec_F_Text","")
        val roomName= data.getString("lblRoomName_F_Text","")
        val docName= data.getString("lblDocName_F_Text","")
        val vaccData= data.getString("lbl_VaccData_F_Text","")
        val regNum= data.getString("lblRegNum_F_Text","")
        val patInfo=data.getString("lblPatInfo_Text","")
        val regNote=  data.getString("lblRegNote_Text","")


        view.findViewById<TextView>(R.id.lblDate_F_Text).text = dateText
        view.findViewById<TextView>(R.id.lblPNC_F_Text).text = pncText
        view.findViewById<TextView>(R.id.lblSec_F_Text).text = secText
        view.findViewById<TextView>(R.id.lblRoomName_F_Text).text = roomName
        view.findViewById<TextView>(R.id.lblDocName_F_Text).text = docName
        view.findViewById<TextView>(R.id.lbl_VaccData_F_Text).text = vaccData
        view.findViewById<TextView>(R.id.lblRegNum_F_Text).text = regNum
        view.findViewById<TextView>(R.id.lblPatInfo_Text).text = patInfo
        view.findViewById<TextView>(R.id.lblRegNote_Text).text = regNote

        // The activity and its bottom_nav view are looked up at click time rather than captured
        // here; setting selectedItemId acts as if the user had tapped that tab.
        view.findViewById<Button>(R.id.completed_to_reg_home).setOnClickListener {
            val bottomNavigationView = activity!!.findViewById<BottomNavigationView>(R.id.bottom_nav)
            bottomNavigationView.selectedItemId = R.id.nav_info
        }

        view.findViewById<Button>(R.id.completed_to_remind).setOnClickListener {
            val bottomNavigationView = activity!!.findViewById<BottomNavigationView>(R.id.bottom_nav)
            bottomNavigationView.selectedItemId = R.id.nav_reminders
        }
        return view
    }



}
