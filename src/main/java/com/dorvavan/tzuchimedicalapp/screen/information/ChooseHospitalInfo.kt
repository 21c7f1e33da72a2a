/*
 * Shows the selected hospital from MyHospital.listOfHospital and, on a tap, offers a single-choice
 * dialog to change it. Confirming the dialog leads to one of four outcomes: the first button's
 * page loads into this screen's WebView, the app goes to a web-view screen, it goes to a
 * department screen, or it reopens this same destination for the new hospital. The selection lives
 * only in local variables captured by the click listener, so a new view starts again from the
 * "index" argument. Choices pass to other screens through MyData string keys.
 */
package com.dorvavan.tzuchimedicalapp.screen.information

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions

import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.Hospital
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyHospital

import java.time.LocalDate
import java.time.format.DateTimeFormatter

class ChooseHospitalInfo : Fragment() {
    companion object {
        /**
         * Inside the companion object, this is the companion itself, so the tag is the canonical
         * name of the Companion class; it is used only by the Log.d call for an unknown button
         * type.
         */
        private val myTag = this::class.java.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // activity!! throws if the fragment is not attached, here and in every dialog callback
        // below.
        MainActivity.setActionBar(activity!!, "慈院資訊", false)

        val listOfHospital = MyHospital.listOfHospital
        // The names keep the list's order, so the dialog's which and selectedIndex index straight
        // back into listOfHospital.
        val hospitalNames = listOfHospital.map { it.name }.toTypedArray()
        // A hospital confirmed below with other than one level-1 group comes back as "index".
        var selectedIndex = arguments?.getInt("index") ?: 0
        // With no arguments the index is 0, and getInt also gives 0 for a missing key; an index
        // past the list's end throws here.
        var selectedHospital = listOfHospital[selectedIndex]

        // The first hospital, or the one handed back as "index", is written on every view
        // creation, so MyData holds it until a choice is confirmed.
        var myData: MyData = MyData(activity!!)
        myData.putString("HospArea", selectedHospital.code)
        myData.putString("HospName", selectedHospital.name)

        val view = inflater.inflate(R.layout.info_choose_hosp_info, container, false)
        val hospName: TextView = view.findViewById(R.id.txt_hosp_name)
        hospName.text = "目前選擇院區: ${hospitalNames[selectedIndex]}"
        val layout: ConstraintLayout = view.findViewById(R.id.info_choose_hosp_constraintLayout)
        layout.setOnClickListener {
            val builder = AlertDialog.Builder(activity!!)
            builder.setTitle("選擇院區")
            // Every tap updates selectedIndex, even if the dialog is later cancelled, so a
            // cancelled pick is still preselected next time, while selectedHospital stays
            // unchanged.
            builder.setSingleChoiceItems(hospitalNames, selectedIndex) { _, which ->
                selectedIndex = which
            }
            builder.setPositiveButton("確定") { _, _ ->
                selectedHospital = listOfHospital[selectedIndex]
                view.findViewById<TextView>(R.id.txt_hosp_name).text = "目前選擇院區: ${hospitalNames[selectedIndex]}"
                // The first hospital shows the info_query layout and hides the WebView; every
                // other index does the reverse. This runs before the network check, so the screen
                // switches even when dispatch is aborted.
                if (selectedIndex == 0) {
                    view.findViewById<WebView>(R.id.info_choose_hosp_webView).visibility = View.GONE
                    view.findViewById<ConstraintLayout>(R.id.info_query).visibility = View.VISIBLE
                } else {
                    view.findViewById<WebView>(R.id.info_choose_hosp_webView).visibility =
                        View.VISIBLE
                    view.findViewById<ConstraintLayout>(R.id.info_query).visibility = View.GONE
                }

                // Only a hospital with exactly one level-1 group is dispatched by the type of its
                // first button; any other count stores the hospital and replaces this screen with a
                // fresh f_info_choose_hosp_info for it (single top: no second copy on the back stack).
                if (selectedHospital.buttonsLevel1.size == 1) {
                    // On no network the callback returns after the label and visibility changes
                    // but before anything is written to MyData.
                    if (!MyAPI.checkNetworkAvailable(activity, true))
                        return@setPositiveButton

                    // Throws NullPointerException if the first group's buttons are null.
                    val firstGroup = selectedHospital.buttonsLevel1[0]
                    // Type 1 loads into this screen, type 2 stores title and URL for the web-view
                    // screen, and type 3 stores the hospital for the department screen. Any other
                    // value only logs.
                    when (firstGroup.buttons!![0].type) {
                        1 -> webViewLoadUrl(view, selectedHospital)
                        2 -> {
                            myData = MyData(activity!!)
                            myData.putString(
                                "InfoWebViewTitle",
                                selectedHospital.buttonsLevel1[0].buttons!![0].title
                            )
                            myData.putString(
                                "InfoWebViewUrl",
                                selectedHospital.buttonsLevel1[0].buttons!![0].url
                            )
                            findNavController().navigate(R.id.action_info_choose_hosp_to_web_view)
                        }

                        3 -> {
                            myData = MyData(activity!!)
                            myData.putString("HospArea", selectedHospital.code)
                            myData.putString("HospName", selectedHospital.name)
                            findNavController().navigate(R.id.action_f_info_choose_hosp_info_to_f_info_choose_dept)
                        }

                        else -> Log.d(myTag, "type 錯誤，請檢查 MyHospital ...")
                    }
                } else {
                    myData = MyData(activity!!)
                    myData.putString("HospArea", selectedHospital.code)
                    myData.putString("HospName", selectedHospital.name)
                    findNavController().navigate(R.id.f_info_choose_hosp_info, bundleOf("index" to selectedIndex), navOptions { launchSingleTop = true })
                }
            }
            // Cancel has no handler body; the dialog just closes and leaves selectedHospital as it
            // was.
            builder.setNegativeButton("取消") { _, _ ->

            }

            // 建立與顯示對話盒
            val dialog = builder.create()
            dialog.show()
        }
        return view
    }

    /**
     * Reads the same first button of the first group as the caller. For codes other than TC and SY
     * it loads the URL into the embedded WebView. For TC and SY it opens the URL in an external
     * app through ACTION_VIEW.
     */
    private fun webViewLoadUrl(pageView: View, selectedHospital: Hospital) {
        val url = selectedHospital.buttonsLevel1[0].buttons!![0].url
        if (selectedHospital.code != "TC" && selectedHospital.code != "SY") {
            val mWebView = pageView.findViewById<WebView>(R.id.info_choose_hosp_webView)
            // 不使用預設的開啟系統瀏覽器，改使用webView開啟
            mWebView.webViewClient = WebViewClient()
            // 啟用JavaScript
            mWebView.settings.javaScriptEnabled = true
            // 自動載入圖片
            mWebView.settings.loadsImagesAutomatically = true
            // 攔截返回鍵，回到上一個網頁
            mWebView.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && mWebView.canGoBack()) {
                    mWebView.goBack()
                    return@setOnKeyListener true
                }
                // Back on key-down, or back with no page history, returns false, so the key falls
                // through to normal back handling.
                false
            }
            // 把url網址載入到mWebView
            mWebView.loadUrl(url)
        } else {
            if (selectedHospital.code == "SY") {
                // Before the cutoff date parsed next, SY opens a fixed address instead of its
                // button URL. From that date on, it uses the button URL the same way TC does.
                val today = LocalDate.now()
                val cutoff = LocalDate.parse("2024-10-01", DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                if (today.isBefore(cutoff)) {
                    val fixedUrl = "https://app.hospital.example/sMobile2/OpdStatus.aspx?hfunc=94" //松德
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(fixedUrl))
                    // startActivity throws ActivityNotFoundException if no installed app handles
                    // the VIEW intent.
                    startActivity(intent)

                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                }
            } else {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }
        }
    }
}
