/*
 * Builds an information screen with a two-column grid of first-level buttons for the hospital area
 * kept in stored data, and a banner pager of website announcements loaded over the network. Once
 * the network check passes, tapping a grid button opens a popup menu chosen by that button's grid
 * position. The index of the picked menu item selects an entry from that group's buttons list, and
 * the entry's numeric type decides the action: a browser link, an in-app web view, a navigation
 * route or deep link, a bottom-tab switch, an external app launch or a payment dialog. The
 * announcement request starts when the view is created and is disposed when that view detaches;
 * its result either fills the banner pager or hides the banner.
 */
package com.dorvavan.tzuchimedicalapp.screen.information

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rx2androidnetworking.Rx2AndroidNetworking
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.Announcement
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.Level1ButtonsGroup
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import com.dorvavan.tzuchimedicalapp.utils.MyHospital
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import me.relex.circleindicator.CircleIndicator3
import org.json.JSONArray
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * Fragment whose grid, banner and news request are all wired up in onCreateView, once for each
 * view it creates.
 */
class Query : Fragment() {

    companion object {
        /**
         * The tag comes from the class of the companion object, so it names the nested companion
         * rather than the fragment itself.
         */
        private val myTag = javaClass.canonicalName
    }

    // Viewpager
    private val viewPagerAdapter = AnnouncementPagerAdapter()

    /**
     * Runs on every view creation, so each new view gets a fresh grid adapter, a banner setup and
     * a new network request; the returned view is the one the request's observer later writes
     * into.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(myTag, "onCreateView...")
        val activity = requireActivity()

        // Init databse
        val db: AppDatabase = AppDatabase.getInstance(activity)

        // set up recyclerView data
        val myData                              = MyData(activity)
        // Falls back to "TP" when no area has been stored; the area code picks which hospital's
        // button groups fill the grid.
        val nowHospArea = myData.getString("HospArea", "TP")
        val myHospital                          = MyHospital.get(nowHospArea)
        // One grid cell per group; a group's index in this list is the position that
        // setupPopupMenu maps to a menu resource.
        val dataList                            = myHospital.buttonsLevel1

        // set up recyclerView
        val view = inflater.inflate(R.layout.info_query, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.info_query_buttons)
        // Fixed size lets the RecyclerView skip relayout when adapter content changes.
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter   = ButtonAdapter(activity, view, inflater, container, db, dataList)
        // Two columns, so six groups fill three rows.
        recyclerView.layoutManager = GridLayoutManager(activity, 2)

        // setup banner adapter
        val viewPager = view.findViewById<ViewPager2>(R.id.announcement_pager)
        // The banner starts with the fragment's own adapter, which is given no announcements here;
        // a successful fetch later puts a new adapter in its place.
        viewPager.adapter = viewPagerAdapter
        val indicator = view.findViewById<CircleIndicator3>(R.id.announcement_indicator)
        // Bound after the pager's adapter is set; onNext binds the indicator again after swapping
        // adapters, so the dots follow the new page count.
        indicator.setViewPager(viewPager)

        // fetch web site news
        val request = Request()
        // The subscription is not kept here; cancellation relies on the observer's detach listener
        // on this view.
        request.fetchWebsiteNews(activity, view, db)

        return view
    }

    /**
     * Grid adapter over the level-one groups; each cell's click runs the network check, then the
     * group's popup menu, then the typed action for the chosen item.
     */
    class ButtonAdapter (
        val activity: Activity,
        val view: View,
        val inflater: LayoutInflater,
        val container: ViewGroup?,
        val db: AppDatabase,
        private val dataList: List<Level1ButtonsGroup>
    ) : RecyclerView.Adapter<ButtonAdapter.ViewHolder>() {

        /**
         * Keeps the inflated cell so the binding and popup code can find its button.
         */
        class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

        // Get data size
        override fun getItemCount() = dataList.size
        // Create new views (invoked by the layout manager)
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because the RecyclerView attaches the cell itself.
            val item =
                LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.info_query_item, parent, false)
            return ViewHolder(item)
        }
        // Replace the contents of a view (invoked by the layout manager)
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // 取得集合數據
            val data = dataList[position]
            // Set button text
            holder.item.findViewById<Button>(R.id.info_query_button).text = data.title
            // The listener is set again on every bind, and the popup reads adapterPosition at
            // click time, so a recycled cell acts for its current position.
            holder.item.findViewById<Button>(R.id.info_query_button).setOnClickListener {
                // When the network check fails, no menu opens.
                if (!MyAPI.checkNetworkAvailable(activity, true)) return@setOnClickListener
                setupPopupMenu(activity, holder, it)
            }
        }

        // 顯示【電子簽名App】的對話框
        private fun showDialogSign() {
            // 建立對話框物件
            val alertDialog = AlertDialog.Builder(activity).apply {
                setTitle("確認") // 設定對話框標題
                setMessage("你確定要開啟「範例電子簽名App」嗎？") // 設定對話框訊息
                setPositiveButton("是") { dialog, _ ->
                    dialog.dismiss() // 關閉對話框
                    // Only the "是" answer leads to openApp, which launches the app or sends the
                    // user to its store page.
                    openApp("selfiesign.thinkcloud.com.selfiesign.pat") // 開啟 App
                }
                setNegativeButton("否") { dialog, _ ->
                    dialog.dismiss() // 關閉對話框
                }
            }
            // 顯示對話框
            alertDialog.show()
        }
        // 顯示 【全民健保快易通】的對話框
        private fun showDialogHealth() {
            // 建立對話框物件
            val alertDialog = AlertDialog.Builder(activity).apply {
                setTitle("確認") // 設定對話框標題
                setMessage("你確定要開啟「全民健保行動快易通|健康存摺App」嗎？") // 設定對話框訊息
                setPositiveButton("是") { dialog, _ ->
                    dialog.dismiss() // 關閉對話框
                    openApp("com.nhiApp.v1") // 開啟 App
                }
                setNegativeButton("否") { dialog, _ ->
                    dialog.dismiss() // 關閉對話框
                }
            }
            // 顯示對話框
            alertDialog.show()
        }

        /**
         * position is the index of the chosen popup item, not the grid position; the group itself
         * comes from viewHolder.adapterPosition.
         */
        private fun buttonTypeActions(view: View, viewHolder: ViewHolder, position: Int) {
            // The group must have a non-null buttons list with at least as many entries as its
            // menu has items; the !! and the index lookup throw otherwise.
            val data = dataList[viewHolder.adapterPosition].buttons!!
            val button = data[position]
            // A type outside 1 to 11 matches no branch and does nothing.
            when (button.type) {
                1 -> {
                    // An empty url makes type 1 do nothing rather than start a view intent with an
                    // empty URI.
                    if (button.url != "") {
                        // Open URL in external web browser
                        val uri: Uri = Uri.parse(button.url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        view.context.startActivity(intent)
                    }
                }
                2 -> {
                    if (button.url != "") {
                        // Title and URL reach the web view screen through stored data, so they
                        // must be written before the navigate call.
                        val myData = MyData(activity)
                        myData.putString("InfoWebViewTitle", button.title)
                        myData.putString("InfoWebViewUrl", button.url)
                        viewHolder.item.findNavController()
                            .navigate(R.id.action_f_info_choose_hosp_info_to_f_info_web_view)
                    }
                }
                // Navigates to department choice without any url or login check.
                3 -> { viewHolder.item.findNavController().navigate(R.id.action_f_info_choose_hosp_info_to_f_info_choose_dept) }
                4 -> {
                    // checkLoginStatus
                    if (MainActivity.checkLoginStatus(activity, "查詢四癌篩檢資格請先登入")) {
                        // Navigation happens only when the login check returns true; the check
                        // receives the prompt text for this feature.
                        viewHolder.item.findNavController()
                            .navigate(R.id.action_f_info_choose_hosp_info_to_f_info_qualification)
                    }
                }
                // A deep-link request reaches the destination registered for this URI in the
                // navigation graph without needing an action from this screen.
                5 -> {
                    // navDeepLink
                    val uri = "android-app://com.dorvavan.tzuchimedicalapp/f_reg_validate"
                    val request = NavDeepLinkRequest.Builder
                        .fromUri(uri.toUri())
                        .build()
                    viewHolder.item.findNavController().navigate(request)
                }
                6 -> {
                    // 呼叫繳費流程
                    paymentDialog()
                }
                7 -> {
                    // 呼叫電子簽名
                    showDialogSign()
                }
                // Types 8 and 10 open the same list screen and differ only in the SdmType value (1
                // or 3), which is written before the navigate call so it is in place when the
                // destination starts.
                8 -> {
                    if (MainActivity.checkLoginStatus(activity, "使用醫療共享功能請先登入")) {
                        // navDeepLink
                        val uri = "android-app://com.dorvavan.tzuchimedicalapp/f_sdm_list"
                        val request = NavDeepLinkRequest.Builder.fromUri(uri.toUri()).build()
                        MyData(activity).putInt("SdmType", 1)
                        viewHolder.item.findNavController().navigate(request)
                    }
                }
                // Switches tabs by setting the selected item on the activity's bottom bar, so that
                // bar's own selection handling does the move.
                9 -> {
                    // navigate to bottom navigation bar
                    val bottomNavigationView =
                        activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
                    bottomNavigationView.selectedItemId = R.id.nav_reminders
                }
                10 -> {
                    if (MainActivity.checkLoginStatus(activity, "使用醫療共享功能請先登入")) {
                        // navDeepLink
                        val uri = "android-app://com.dorvavan.tzuchimedicalapp/f_sdm_list"
                        val request = NavDeepLinkRequest.Builder.fromUri(uri.toUri()).build()
                        MyData(activity).putInt("SdmType", 3)
                        viewHolder.item.findNavController().navigate(request)
                    }
                }
                11 -> {
                    // 呼叫 【全民健保快易通】App
                    showDialogHealth()
                }
            }
        }

        // popup menu
        private fun setupPopupMenu(activity: Activity, viewHolder:ViewHolder, v: View) {
            // The grid position picks the menu resource; any position above 5 returns without a
            // menu, so such a cell does nothing on tap.
            val id = viewHolder.adapterPosition
            val popupMenu = when (id) {
                0 -> PopupMenu(activity,viewHolder.item.findViewById<View>(R.id.info_query_button)).apply {
                    menuInflater.inflate(R.menu.opd_items_menu,  this.menu)
                }
                1 -> PopupMenu(activity,viewHolder.item.findViewById<View>(R.id.info_query_button)).apply {
                    menuInflater.inflate(R.menu.reservation_items_menu,  this.menu)
                }
                2 -> PopupMenu(activity,viewHolder.item.findViewById<View>(R.id.info_query_button)).apply {
                    menuInflater.inflate(R.menu.opd_info_items_menu,  this.menu)
                }
                3 -> PopupMenu(activity,viewHolder.item.findViewById<View>(R.id.info_query_button)).apply {
                    menuInflater.inflate(R.menu.health_info_items_menu,  this.menu)
                }
                4 -> PopupMenu(activity,viewHolder.item.findViewById<View>(R.id.info_query_button)).apply {
                    menuInflater.inflate(R.menu.hosp_info_items_menu,  this.menu)
                }
                5 -> PopupMenu(activity,viewHolder.item.findViewById<View>(R.id.info_query_button)).apply {
                    menuInflater.inflate(R.menu.feedback_qa_items_menu,  this.menu)
                }
                else -> { return }
            }
            // Get the menu items to build a list for comparing against
            val menuItemList by lazy {
                // A snapshot of the inflated items in menu order; a clicked item's index in this
                // list is the index into the group's buttons. Being lazy, it is built on the first
                // click, after the menu is fully inflated.
                mutableListOf<MenuItem>().apply {
                    val menu = popupMenu.menu
                    (0 until menu.size()).forEach {
                        add(menu.getItem(it))
                    }
                }
            }
            // Example: in the cell at grid position 1, choosing the third menu item gives index 2,
            // so buttonTypeActions acts on dataList[1].buttons!![2].
            popupMenu.setOnMenuItemClickListener { item ->
                when (menuItemList.indexOf(item)) {
                    else -> {
                        // v is the tapped button, whose context starts the type 1 browser intent.
                        buttonTypeActions(v, viewHolder, menuItemList.indexOf(item))
                    }
                }
                // Returning true marks the click as handled.
                true
            }
            popupMenu.show()
        }

        /**
         * Launches an installed app through its launch intent; with none, it opens the store page
         * through the market scheme, and falls back to the web store page when nothing handles
         * that scheme.
         */
        private fun openApp(packageName: String) {
            val packageManager = activity.packageManager
            val intent = packageManager.getLaunchIntentForPackage(packageName)
            if (intent == null) {
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    // Google Play 未安裝，使用 Web 代替
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName&hl=zh_TW")
                        )
                    )
                }
            } else {
                // NEW_TASK starts the other app in its own task rather than on this app's back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }

        // 將參數組合後以 Base64 編碼，再做 URL 編碼
        fun encodeParams(idNo: String, birthday: String): String {
            // Example: idNo "A123" and birthday "1990-01-02" arrive here as "A123" and "19900102"
            // because button3 strips the dashes, giving "A123|19900102".
            val data = "$idNo|$birthday"
            val byteArray = data.toByteArray(StandardCharsets.UTF_8)
            // NO_WRAP keeps the Base64 text on one line; URL encoding then escapes '+', '/' and
            // '=' so the value can travel as a query parameter.
            return URLEncoder.encode(Base64.encodeToString(byteArray, Base64.NO_WRAP), "UTF-8")
        }
        enum class ENUM_ENV_WS {
            LOCAL, LOCAL_IIS, STAGING, PROD
        }
        /**
         * Fixed at PROD, so button3 always takes the PROD base URL.
         */
        val env_ws:ENUM_ENV_WS = ENUM_ENV_WS.PROD

        // paymentDialog
        private fun paymentDialog() {
            // 建立自定義樣式的 Dialog
            val dialogView = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_layout, null)
            val builder = AlertDialog.Builder(activity).setView(dialogView)
            // Created from the builder so the button listeners can dismiss this exact dialog
            // instance.
            val alertDialog = builder.create()
            val dialogTitle = dialogView.findViewById(R.id.dialogTitle) as TextView
            val button1 = dialogView.findViewById(R.id.button1) as Button
            val button2 = dialogView.findViewById(R.id.button2) as Button
            val button3 = dialogView.findViewById(R.id.button3) as Button
            val button4 = dialogView.findViewById(R.id.button4) as Button
            dialogTitle.text = "請選擇繳費方式：\n" +
                    "1. 醫指付(信用卡)繳費不限本人，可替家人繳交費用。\n" +
                    "\n" + "2. 匯款(活期帳戶)繳費僅限病人本人之帳戶。\n" +
                    "\n" + "3. 信用卡繳費不限本人，可替家人繳交費用。\n"
            // button1
            button1.setOnClickListener {
                // 處理 button1 的點擊事件
                openApp("com.dghc.ehpayplus")
                // The dialog is closed after the launch attempt returns.
                alertDialog.dismiss()
            }
            // button2
            button2.setOnClickListener {
                // 處理 button2 的點擊事件
                alertDialog.dismiss()
                // The first dialog is closed before this second dialog opens; its confirm button
                // hands off to openApp and its other button only dismisses.
                MyDialog.showDialog(activity, "提醒", "匯款(活期帳戶)繳費僅在 「範例醫院」App 提供服務", "前往「範例醫院」App", activity.getString(R.string.btn_cancel),
                    { dialog, _ ->
                        openApp("tw.com.cidt.ttch")
                        dialog.dismiss()
                    },
                    true,
                    { dialog, _ ->
                        dialog.dismiss()
                    }
                )
            }
            // button3
            button3.setOnClickListener {
                // 處理 button3 的點擊事件

                // open card pay page in external browser
                alertDialog.dismiss()
                // Replaced below by the base URL that env_ws picks.
                var payUrl = ""

                val nowHospArea = MyData(activity).getString("HospArea", "TP")
                var idNo = MyData(activity).getString("IdNo", "")
                val birthday = MyData(activity).getString("Birthday", "")
                // 如果未登入，提示登入
                if (idNo == "" && birthday == "") {
                    MainActivity.checkLoginStatus(activity, "使用信用卡請先登入")
                    return@setOnClickListener
                }

                // Dashes are stripped before encoding, e.g. "1990-01-02" becomes "19900102".
                val encodeParams = encodeParams(idNo, birthday.replace("-",""))
                payUrl =
                    if (env_ws == ENUM_ENV_WS.LOCAL) "http://localhost:44349/CardPay"
                    else if (env_ws == ENUM_ENV_WS.LOCAL_IIS) "http://10.2.116.6/WebAppCardPay/CardPay"
                    else if (env_ws == ENUM_ENV_WS.STAGING) "https://cardpay.hospital.example/WebAppCardPayStage/CardPay"
                    else if (env_ws == ENUM_ENV_WS.PROD) "https://cardpay.hospital.example/WebAppCardPay/CardPay"
                    else ""

                // The encoded pair goes into a single data query parameter on the chosen card-pay
                // URL, which opens in an external browser.
                val uri = "$payUrl?data=$encodeParams"
                val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
                activity.startActivity(intent)
            }
            // button4
            button4.setOnClickListener {
                // 處理 button4 的點擊事件
                alertDialog.dismiss()
            }
            // 顯示 Dialog
            alertDialog.show()
        }
    }

    /**
     * Starts the single news call and hands its results to FetchWebSiteNewsObserver.
     */
    class Request {
        fun fetchWebsiteNews(activity: Activity, view: View, db: AppDatabase) {
            // The GET runs on the io scheduler and the response string arrives on the main thread,
            // since the observer changes views.
            Rx2AndroidNetworking.get(MyAPI.GET_WEBSITE_NEWS)
                .build()
                .stringObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FetchWebSiteNewsObserver(activity, view, db))
        }
    }

    /**
     * Observer bound to one fragment view; every callback writes into that view's banner, and the
     * activity argument is not stored.
     */
    class FetchWebSiteNewsObserver(
        activity: Activity,
        val view: View,
        val db: AppDatabase
    ) : Observer<String> {

        override fun onSubscribe(d: Disposable) {
            // The screen's view leaves the window when the screen is left: the request is dropped
            // then, so it no longer holds or updates that view.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                override fun onViewDetachedFromWindow(v: View) = d.dispose()
            })
        }
        /**
         * Expects a JSON array of objects with "name" and "datetime_publish" fields; a missing
         * field or text that is not an array throws and goes to onFail, which hides the banner.
         */
        override fun onNext(response: String) {
            try {
                val jsonArray = JSONArray(response)
                // The list is fully built before any view changes, so a parse error partway
                // through only hides the banner.
                val updatedData = ArrayList<Announcement>()

                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val name = jsonObject.getString("name")
                    val datetimePublish = jsonObject.getString("datetime_publish")
                    updatedData.add(Announcement(name = name, datetimePublish = datetimePublish))
                }
                // Example: an array of three objects shows the banner with three pages and three
                // indicator dots; an empty array "[]" hides it.
                if (updatedData.size > 0) {
                    view.findViewById<View>(R.id.info_query_banner_view).visibility = View.VISIBLE
                    val viewPager = view.findViewById<ViewPager2>(R.id.announcement_pager)
                    // A new adapter takes the place of the one set in onCreateView, and the
                    // indicator is bound again to match it.
                    viewPager.adapter = AnnouncementPagerAdapter()
                    (viewPager.adapter as AnnouncementPagerAdapter).setAnnouncementList(updatedData)
                    val indicator = view.findViewById<CircleIndicator3>(R.id.announcement_indicator)
                    indicator.setViewPager(viewPager)
                } else {
                    view.findViewById<View>(R.id.info_query_banner_view).visibility = View.GONE
                }
            } catch (e: Exception) {
                onFail(e)
            }
        }

        /**
         * Network or stream errors log the stack trace and hide the banner, the same visible
         * result as a parse failure.
         */
        override fun onError(e: Throwable) {
            e.printStackTrace() // Logs the exception stack trace
            view.findViewById<View>(R.id.info_query_banner_view).visibility = View.GONE
        }
        /**
         * Called only from onNext's catch block; it hides the banner without using the throwable.
         */
        private fun onFail(e: Throwable?) {
            view.findViewById<View>(R.id.info_query_banner_view).visibility = View.GONE
        }

        /**
         * Nothing is left to do here, because the single response was already handled in onNext.
         */
        override fun onComplete() {
        }
    }

}
