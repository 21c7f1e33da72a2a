/*
 * Shows the doctors for the hospital area and department saved earlier in MyData, under a title
 * built from the saved hospital and department names. onCreateView sets up the action bar,
 * inflates the layout and calls show, which queries the doctor DAO and passes the result to
 * DoctorsAdapter. Tapping a row saves that doctor's code and name back into MyData and then moves
 * to the next registration step.
 */
package com.dorvavan.tzuchimedicalapp.screen.registration

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.database.Doctor
import com.dorvavan.tzuchimedicalapp.utils.MyData

class ByDoctor : Fragment() {
    companion object{
        private val myTag = javaClass.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(myTag, "onCreateView...")

        // activity!! throws if the fragment is not attached, and every step of onCreateView
        // depends on it.
        val db = AppDatabase.getInstance(activity!!)
        MainActivity.setActionBar(activity!!, "選擇醫師", true)
        MainActivity.showClinicHoursButton(activity!!)

        val root = inflater.inflate(R.layout.reg_by_doctor, container, false)
        //設定標題
        val data = MyData(activity!!)
        val hospName = data.getString("HospName", "")
        val deptName = data.getString("DeptName", "")
        // With hospName "A" and deptName "B" the title reads "A ＞ B". Keys that were never saved
        // give empty strings, so only " ＞ " is shown.
        root.findViewById<TextView>(R.id.reg_by_doctor_title).text = StringBuffer(hospName).append(" ＞ ").append(deptName)
        //更新醫師資訊
        show(activity!!, root, db)
        return root
    }


    private fun show(activity: Activity, view: View, db: AppDatabase) {
        val data = MyData(activity)
        val areaCode = data.getString("HospArea", "")
        val deptCode = data.getString("DeptCode", "")
        // The list is read once with the saved area and department codes, and the adapter keeps it
        // without reloading.
        val list: List<Doctor> = db.doctorDao().getAll(areaCode, deptCode)
        view.findViewById<RecyclerView>(R.id.reg_by_doctor_doctors).apply {
            //每個item的大小都一樣可以設定true
            setHasFixedSize(true)
            adapter = DoctorsAdapter(activity, view, db, list)
        }
        //若無資料依然顯示提示訊息
        view.findViewById<TextView>(R.id.reg_by_doctor_no_data).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    class DoctorsAdapter (
        val activity: Activity, val view: View, val db: AppDatabase,
        private val dataList: List<Doctor> ) :
        RecyclerView.Adapter<DoctorsAdapter.ViewHolder>(){

        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        override fun getItemCount(): Int {
            return dataList.size
        }

        override fun onCreateViewHolder (parent: ViewGroup, viewType: Int): ViewHolder {
            val root = LayoutInflater.from(parent.context).inflate(R.layout.reg_by_doctor_item, parent, false)
            return ViewHolder(root)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val doctor = dataList[position]
            holder.item.findViewById<TextView>(R.id.txt_doctor_name).text = doctor.docName
            holder.item.findViewById<TextView>(R.id.txt_doctor_code).text = doctor.docCode
            holder.item.setOnClickListener {
                val myData = MyData(activity)
                // Both values are written before navigate so the next screen can read them from
                // MyData.
                myData.putString("DocCode", doctor.docCode)
                myData.putString("DocName", doctor.docName)
                holder.item.findNavController().navigate(R.id.action_reg_choose_doctor_step1_to_step2)
            }
        }


    }

}
