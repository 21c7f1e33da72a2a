/*
 * MainActivity hosts the app's bottom-tab navigation, sets up the edge-to-edge window, the
 * networking timeouts and the device details stored in MyData, and fetches the FCM token. It also
 * checks for immediate Play updates in both onCreate and onResume. Companion helpers let other
 * screens reset and adjust the shared action bar and gate features on the stored LoginStatus flag.
 * Bottom navigation is wired only once the bar's selected tab is final: in onCreate on a fresh
 * start, or in onRestoreInstanceState after recreation. Logout clears the stored profile keys and
 * sends the user back to the info tab.
 */
package com.dorvavan.tzuchimedicalapp

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.findNavController
import com.androidnetworking.AndroidNetworking
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.dorvavan.tzuchimedicalapp.database.AppDatabase
import com.dorvavan.tzuchimedicalapp.utils.MyAPI
import com.dorvavan.tzuchimedicalapp.utils.MyData
import com.dorvavan.tzuchimedicalapp.utils.MyDialog
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

@Suppress("OVERRIDE_DEPRECATION")
class MainActivity : AppCompatActivity() {
    /**
     * Request code passed to startUpdateFlowForResult so the result of the immediate update flow
     * can be told apart from other activity results.
     */
    private val REQUEST_CODE_IMMEDIATE_UPDATE = 1002
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Registered as a field initializer so the launcher exists before the activity reaches
     * STARTED, which the Activity Result API requires; the grant result is only logged and nothing
     * else depends on it.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            Log.d(myTag, "POST_NOTIFICATIONS granted: $isGranted")
        }

    // 請求通知存取權限
    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so on older devices no
        // prompt is shown, and on newer ones only when not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    companion object {
        @JvmStatic
        fun setActionBar(activity: Activity, title: String, showBackButton: Boolean) {
            val actionBarTitleT: TextView = activity.findViewById(R.id.txt_action_bar_title)
            actionBarTitleT.text = title

            val btnBack: ImageButton = activity.findViewById(R.id.btn_back)
            if (showBackButton) btnBack.visibility = View.VISIBLE else btnBack.visibility = View.GONE

            val btnClinicHours: Button = activity.findViewById(R.id.btn_clinic_hours)
            btnClinicHours.visibility = View.GONE

            val btnRefresh: ImageButton = activity.findViewById(R.id.btn_refresh)
            btnRefresh.visibility = View.GONE

            val btnLogout: Button = activity.findViewById(R.id.btn_logout)
            btnLogout.visibility = View.GONE
        }

        @JvmStatic
        fun showClinicHoursButton(activity: Activity) {
            val btnClinicHours: Button = activity.findViewById(R.id.btn_clinic_hours)
            btnClinicHours.visibility = View.VISIBLE
        }

        @JvmStatic
        fun showRefreshButton(activity: Activity, listener: View.OnClickListener) {
            val btnRefresh: ImageButton = activity.findViewById(R.id.btn_refresh)
            btnRefresh.visibility = View.VISIBLE
            btnRefresh.setOnClickListener(listener)
        }

        @JvmStatic
        fun hideRefreshButton(activity: Activity) {
            val btnRefresh: ImageButton = activity.findViewById(R.id.btn_refresh)
            btnRefresh.visibility = View.GONE
        }

        @JvmStatic
        fun navigateTo(activity: Activity, resId: Int) {
            // Navigates within whichever graph is currently in nav_host_container; resId must be
            // reachable from the current destination, or NavController.navigate throws
            // IllegalArgumentException.
            val navController = activity.findNavController(R.id.nav_host_container)
            navController.navigate(resId)
        }

        @JvmStatic
        fun checkLoginStatus(activity: Activity, msg: String?): Boolean {
            val data = MyData(activity)
            val loginStatus = data.getBoolean("LoginStatus", false)
            if (loginStatus) {
                return true
            } else {
                MyDialog.showDialog(
                    activity, "尚未登入", msg ?: "登入後，才可使用此功能，謝謝", "立即登入", "回首頁",
                    { dialog, _ ->
                        val bottomNavBar = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
                        bottomNavBar.selectedItemId = R.id.nav_user
                        dialog.dismiss()
                    },
                    true,
                    { dialog, _ ->
                        val bottomNavBar = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)
                        bottomNavBar.selectedItemId = R.id.nav_info
                        dialog.dismiss()
                    }
                )
                return false
            }
        }

        private const val MODE = Context.MODE_PRIVATE

        private val myTag = MainActivity.javaClass.canonicalName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before setContentView so the window draws behind the system bars; the inset
        // padding set below keeps content out from under them.
        enableEdgeToEdge()

        super.onCreate(savedInstanceState)

        Log.d(myTag, "onCreate..." + MyAPI.getLocalIpAddress())

        FirebaseApp.initializeApp(this)

        // 建立或開啟資料庫
        val db = AppDatabase.getInstance(this)

        setContentView(R.layout.activity_main)

        // 取得 root container 的引用
        val rootContainer = findViewById<View>(R.id.root_container)

        // 設置 window insets 監聽器
        ViewCompat.setOnApplyWindowInsetsListener(rootContainer) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Pads the root by the status and navigation bar sizes. Returning CONSUMED stops the
            // insets from reaching child views, so they do not pad a second time.
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)

            WindowInsetsCompat.CONSUMED
        }

        if (savedInstanceState == null) {
            // A fresh start opens on the info tab; a recreated activity keeps its restored tab.
            findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_info
            // Skipped on recreation because the bar has not yet restored its selected tab at this
            // point; onRestoreInstanceState performs the setup then.
            setupBottomNavigationBar()
        }

        // Dark status bar icons.
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = true

        val backButton = findViewById<ImageButton>(R.id.btn_back)
        backButton.setOnClickListener {
            // 使用 onBackPressedDispatcher 來處理返回
            onBackPressedDispatcher.onBackPressed()
        }

        val clinicHours = findViewById<Button>(R.id.btn_clinic_hours)
        // The listener is built once here and keeps this activity and db; the database query
        // itself runs on each click.
        clinicHours.setOnClickListener(ShowDialog().clinicHours(this, db))

        val logout = findViewById<Button>(R.id.btn_logout)
        logout.setOnClickListener {
            // Only the confirm button logs out; cancel just closes the dialog.
            MyDialog.showDialog(
                this, "確認要登出嗎？", "提醒您！登出後將無法使用部分功能", getString(R.string.btn_confirm),
                getString(R.string.btn_cancel),
                { dialog, _ ->
                    logout(this)
                    dialog.dismiss()
                },
                true,
                { dialog, _ -> dialog.dismiss() }
            )
        }

        // 設定網路連線功能庫 "com.amitshekhar.android:android-networking"
        // 設定逾時時間為 n 秒
        val second: Long = 15
        // The same 15-second limit applies to connecting, reading and writing; handing this client
        // to AndroidNetworking makes every request through that library use these timeouts.
        val okHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(second, TimeUnit.SECONDS)
            .readTimeout(second, TimeUnit.SECONDS)
            .writeTimeout(second, TimeUnit.SECONDS)
            .build()
        AndroidNetworking.initialize(applicationContext, okHttpClient)

        // 將 手機訊息、UUID 存到 MyData
        val data = MyData(this)
        @SuppressLint("MissingPermission", "HardwareIds")
        val uuid = MyAPI.getAndroidID(this)
        // Device details are rewritten on every onCreate, so stored values follow the current OS
        // version after an upgrade.
        data.putString("DeviceUUID", uuid)
        data.putString("DeviceOS", "Android")
        val osVersion = MyAPI.getDeviceOsVer()
        data.putString("DeviceOSVer", osVersion)
        val manufacturer = MyAPI.getDeviceManufacturer()
        data.putString("DeviceManufacturer", manufacturer)
        val deviceModel = MyAPI.getDeviceModel()
        data.putString("DeviceModel", deviceModel)

        // 取得使用者設備的 FCM token (device_token)
        // 向使用者要求接收推播訊息執行權限
        requestNotificationPermission()
        // Runs asynchronously and does not wait for the permission prompt above. On failure only a
        // warning is logged, and any token stored earlier stays in MyData.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task: Task<String> ->
            if (!task.isSuccessful) {
                Log.w(myTag, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }

            // Get new FCM registration token
            val fcmToken = task.result

            // Log
            Log.d(myTag, "FCM token received")
            // Overwrites any earlier token under the same key.
            data.putString("FcmToken", fcmToken)
        }

        // 檢查 APP 是否有新版本更新發布
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // appUpdateManager must be assigned before this call, and onResume relies on it too;
        // because onResume follows onCreate, the check runs twice on a first launch.
        checkForAppUpdate()
    }

    override fun onResume() {
        super.onResume()
        // 重新檢查更新狀態（如從背景回來時）
        checkForAppUpdate()
    }

    private fun checkForAppUpdate() {
        // Only a success listener is attached, so a failed info request produces no prompt and no
        // log.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)
            ) {
                // 立即啟動更新
                startImmediateUpdate(appUpdateInfo)
            }

            // Covers an immediate update that was started earlier but left before finishing, for
            // example by leaving the app; restarting the flow brings back the full-screen update.
            // A single availability value means at most one of the two branches runs.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
                appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)
            ) {
                // 如果更新已在進行中，繼續更新
                startImmediateUpdate(appUpdateInfo)
            }
        }
    }

    private fun startImmediateUpdate(appUpdateInfo: AppUpdateInfo) {
        try {
            // Shows Play's full-screen update UI; if the intent cannot be sent, the stack trace is
            // printed and the app carries on without updating.
            appUpdateManager.startUpdateFlowForResult(
                appUpdateInfo,
                IMMEDIATE,
                this,
                REQUEST_CODE_IMMEDIATE_UPDATE
            )
        } catch (e: IntentSender.SendIntentException) {
            e.printStackTrace()
        }
    }

    private fun showCompleteUpdateSnackbar() {
        // LENGTH_INDEFINITE keeps the bar up until the action is pressed or it is dismissed; the
        // action asks the update manager to install the downloaded update, which restarts the app.
        Snackbar.make(
            findViewById(android.R.id.content),
            "新版本已下載，重新啟動以完成更新",
            Snackbar.LENGTH_INDEFINITE
        ).apply {
            setAction("重新啟動") {
                appUpdateManager.completeUpdate()
            }
            show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // 嘗試讓 NavController 處理返回
        if (!findNavController(R.id.nav_host_container).navigateUp()) {
            // 如果 NavController 無法處理，執行預設行為
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // super restores the view hierarchy state, including the bottom bar's selected tab, before
        // the setup below reads it.
        super.onRestoreInstanceState(savedInstanceState)

        // Now that BottomNavigationBar has restored its instance state
        // and its selectedItemId, we can proceed with setting up the
        // BottomNavigationBar with Navigation
        setupBottomNavigationBar()
    }

    private fun setupBottomNavigationBar() {
        val bottomNavBar = findViewById<BottomNavigationView>(R.id.bottom_nav)

        // 每個底部分頁對應的導覽圖，交給 app 自己的 setupWithNavController() 處理
        val navGraphIds = listOf(
            R.navigation.nav_info, R.navigation.nav_registration, R.navigation.nav_sdm,
            R.navigation.nav_reminders, R.navigation.nav_user
        )
        // Must run after the bar's selectedItemId is final, which is why it is called from
        // onCreate only on a fresh start and otherwise from onRestoreInstanceState.
        bottomNavBar.setupWithNavController(
            navGraphIds, supportFragmentManager, R.id.nav_host_container, intent
        )
    }

    private fun logout(mainActivity: Activity) {
        val data = MyData(mainActivity)
        // Removes eleven profile keys but sets LoginStatus to false instead of removing it, so
        // checkLoginStatus sees a logged-out user. Device details and FcmToken are kept.
        data.remove("IdType")
        data.remove("IdNo")
        data.remove("ChartNo")
        data.remove("Birthday")
        data.remove("Name")
        data.remove("Telephone")
        data.remove("Mobile")
        data.remove("Email")
        data.remove("Gender")
        data.remove("FirstOpd")
        data.remove("BirthdayCheck")
        data.putBoolean("LoginStatus", false)
        val bottomNavBar = mainActivity.findViewById<BottomNavigationView>(R.id.bottom_nav)
        // Selecting the info tab here also moves the user off any screen that needs a login.
        bottomNavBar.selectedItemId = R.id.nav_info
    }

    class ShowDialog {
        /**
         * Each click inflates a fresh dialog layout and reads HospArea, defaulting to "TP" when
         * nothing is stored, then queries clinic hours for that area on the click thread.
         */
        fun clinicHours(activity: Activity, db: AppDatabase): View.OnClickListener {
            return View.OnClickListener {
                val layoutInflater = LayoutInflater.from(activity)
                // A null root is passed because the AlertDialog supplies the parent when the view
                // is set on it.
                val layoutDialog = layoutInflater.inflate(R.layout.reg_dialog_clinic_hours, null)

                val data = MyData(activity)
                val hospArea = data.getString("HospArea", "TP")
                val dao = db.clinicHoursDao()
                val clinicHoursResult = dao.getAll(hospArea)
                // With no stored rows for the area, fixed morning, afternoon and evening hours
                // with their registration cut-off times are shown.
                if (clinicHoursResult.isEmpty()) {
                    val txtClinicHours = StringBuffer()
                    txtClinicHours.append("上午診 08:30~12:00\n")
                    txtClinicHours.append("(11:30截止掛號)\n\n")
                    txtClinicHours.append("下午診 14:00~17:30\n")
                    txtClinicHours.append("(17:00截止掛號)\n\n")
                    txtClinicHours.append("夜間診 18:30~21:00\n")
                    txtClinicHours.append("(20:30截止掛號)")
                    val clinicHoursT: TextView = layoutDialog.findViewById(R.id.txt_clinic_hours)
                    clinicHoursT.text = txtClinicHours
                } else {
                    // When several rows match, only the first row's content is shown.
                    val clinicHours = clinicHoursResult[0]
                    val clinicHoursT: TextView = layoutDialog.findViewById(R.id.txt_clinic_hours)
                    clinicHoursT.text = clinicHours.content
                }

                // The negative button has a null listener, so pressing it only dismisses the
                // dialog.
                AlertDialog.Builder(activity)
                    .setView(layoutDialog)
                    .setNegativeButton(activity.getString(R.string.btn_ok), null)
                    .show()
            }
        }
    }
}
