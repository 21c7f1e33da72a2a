/*
 * Holds the backend endpoint URLs together with small helpers for device info, dates, national ID
 * checks and connectivity. The URL fields are public, static and mutable. They are built at class
 * load from host constants that the api.host system property can override. initDevelopmentMode or
 * initTestMode then reassign most of them, so callers must read a field after whichever init runs
 * and must not keep an earlier copy. GET_WEBSITE_NEWS and GET_DRUG are reassigned by neither
 * method. The helpers keep no state; checkNetworkAvailable wraps the private isNetworkAvailable
 * and can show a MyDialog message.
 */
package com.dorvavan.tzuchimedicalapp.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

public class MyAPI {
    private static final String TAG = "MyAPI";

    // The system property api.host points every host at another server, e.g. the stand-in on this
    // machine; without it the production hosts stand.
    private static final String HIS_HOST = System.getProperty("api.host", "https://reg-api.clinic.example");
    /**
     * The host and path constants are runtime values read through System.getProperty, so they must
     * stay declared above the URL fields that concatenate them; static initialisers run in textual
     * order.
     */
    private static final String HIS_PATH = "/WebAppRegisterOuter/api/outside";
    private static final String HRP_HOST = System.getProperty("api.host", "https://news-api.clinic.example");
    private static final String SDM_HOST = System.getProperty("api.host", "https://shift.clinic.example");
    private static final String SDM_PATH = "/api";

    // 擷取最新消息
    public static String GET_WEBSITE_NEWS = HRP_HOST + "/getWebsiteNews?PostType=1";

    // 取得輪班資料
    public static String GET_SDM_LIST = SDM_HOST + SDM_PATH + "/getSdmList";





    // 取得驗證用  OPD序號
    public static String GET_OPD_SEQ_NO = HIS_HOST + HIS_PATH + "/GetOerPatbas";
    // 驗證
    public static String VALIDATE = HIS_HOST + HIS_PATH + "/GetFirstOpd";
    // 取得科別資料
    public static String GET_DEPT = HIS_HOST + HIS_PATH + "/GetDeptList";
    // 科別看診時間(門急住或運動中心)
    public static String GET_CLINIC_HOURS = HIS_HOST + HIS_PATH + "/GetClinicHours";
    // 查詢門急住或運動中心某一科別的掛號號碼
    public static String GET_ONE_DEPT_CALL_NO = HIS_HOST + HIS_PATH + "/findRegOpdSeqNo";

    // 預約掛號查詢
    public static String GET_SCHEDULE = HIS_HOST + HIS_PATH + "/GetRegSchebasicWebAdv";
    // 門急診-住院-健檢-運動中心-掛號進行身分檢核
    public static String REGISTER = HIS_HOST + HIS_PATH + "/CheckFvRv";
    // 取得掛號資料
    public static String GET_REG = HIS_HOST + HIS_PATH + "/getRegServices";
    // 取消掛號
    public static String CANCEL_REG = HIS_HOST + HIS_PATH + "/updateSetRegBasicForApp";  // 門急診取消掛號
    // 新型冠狀病毒肺炎
    public static String CANCEL_REG_COVID = HIS_HOST + HIS_PATH + "/updateSetRegBasicForAppCovid"; // COVID19取消掛號
    // 取得報到連結
    public static String CHECK_IN = System.getProperty("api.host", "https://arrival.clinic.example") + "/Mvcpatientqueryweb/xd/patientquery"; // 報到連結

    // SDM
    // 取得部門科別列表   getComDeptbasBySys
    public static String GET_COM_DEPTBAS_BY_SYS = HIS_HOST + HIS_PATH + "/GetComDeptbasBySys";
    // 取得提醒清單
    public static String GET_OPD_REMIND = HIS_HOST + HIS_PATH + "/GetRegSchebasicWeb";
    // 取得用藥資料
    public static String GET_DRUG = HIS_HOST + HIS_PATH + "/GetDrug";



    /* 新冠肺炎相關 */
    // 插入個人資料
    public static String GET_INIT_COVID19 = HIS_HOST + HIS_PATH + "/InitCovid19";
    // 對應鄉鎮資料
    public static String GET_COVID_CITY = HIS_HOST + HIS_PATH + "/ddlVaccMap";
    /**
     * Like every HIS endpoint here, this is HIS_HOST plus HIS_PATH plus an action name. Overriding
     * api.host keeps every path and swaps only the scheme and host.
     */
    public static String GET_COVID_CITY_CHANGE = HIS_HOST + HIS_PATH + "/ddlCity_C_SelectedIndexChanged";
    public static String GET_FOURTH_VACC = HIS_HOST + HIS_PATH + "/GetFourth";
    // 預約
    public static String REGISTER_COVID_2024JN1 = HIS_HOST + HIS_PATH + "/btnReg_Click2024JN1";
    public static String REGISTER_COVID = HIS_HOST + HIS_PATH + "/btnReg_Click";
    public static String GET_VACC_JN_TYPE = HIS_HOST + HIS_PATH + "/GetVaccJNType";
    public static String CHECK_AGE_1218 = HIS_HOST + HIS_PATH + "/CheckAge1218";  //確認是否為12-18歲
    public static String GET_VACC_TYPE = HIS_HOST + HIS_PATH + "/GetVaccType";             // 疫苗取得種類
    public static String GET_VACC_DETAIL = HIS_HOST + HIS_PATH + "/ddlVaccType_C_SelectedIndexChanged";   // 疫苗種類細節

    public static String GENERATE_CODE_AND_IMAGE = HIS_HOST + HIS_PATH + "/GenerateCodeAndImage";
    public static String GET_PDATA = HIS_HOST + HIS_PATH + "/btnGetPData_Click"; //查詢疫苗記錄

    /* 醫院門診：登入&登出 */
    // 登入
    public static String LOGIN = HIS_HOST + HIS_PATH + "/GetFirstOpd";
    //  登出
    public static String LOGOUT = HIS_HOST + HIS_PATH + "/GetFirstOpd";

    /* 開發&測試模式 */
    public static void initDevelopmentMode() {
        /* 醫院門診：Wamp */
        LOGIN = "http://192.168.1.106/GetFirstOpd.php";
        // Development mode maps each HIS action to a .php script of the same base name on one
        // local server. LOGIN, LOGOUT and VALIDATE share a single script, just as they share the
        // GetFirstOpd path in production.
        LOGOUT = "http://192.168.1.106/GetFirstOpd.php";
        GET_CLINIC_HOURS = "http://192.168.1.106/clinic_hours.php";
        GET_DEPT = "http://192.168.1.106/GetDeptList.php";
        GET_ONE_DEPT_CALL_NO = "http://192.168.1.106/GetOneDeptCallNo.php";
        VALIDATE = "http://192.168.1.106/GetFirstOpd.php";
        GET_SCHEDULE = "http://192.168.1.106/GetRegSchebasicWebAdv.php";
        REGISTER = "http://192.168.1.106/CheckFvRv.php";
        GET_REG = "http://192.168.1.106/getRegServices.php";
        CANCEL_REG = "http://192.168.1.106/updateSetRegBasicForApp.php";
        CANCEL_REG_COVID = "http://192.168.1.106/updateSetRegBasicForAppCovid.php";
        CHECK_IN = "http://192.168.1.106/patientquery.php";
        GET_OPD_SEQ_NO = "http://192.168.1.106/GetOerPatbas.php";
        // This one is a fixed full URL that ignores api.host. GET_WEBSITE_NEWS and GET_DRUG are
        // not touched here and keep their class-load values.
        GET_SDM_LIST = "https://shift.clinic.example/api/getSdmList";

        GET_COM_DEPTBAS_BY_SYS = "http://192.168.1.106/GetComDeptbasBySys.php";
        GET_OPD_REMIND = "http://192.168.1.106/GetRegSchebasicWeb.php";

        GET_INIT_COVID19 = "http://192.168.1.106/InitCovid19.php";  // 插入個人資料
        GET_COVID_CITY = "http://192.168.1.106/ddlVaccMap.php";       // 對應鄉鎮資料
        GET_COVID_CITY_CHANGE = "http://192.168.1.106/ddlCity_C_SelectedIndexChanged.php";
        GET_FOURTH_VACC = "http://192.168.1.106/GetFourth.php";
        REGISTER_COVID_2024JN1 = "http://192.168.1.106/btnReg_Click2024JN1.php";
        REGISTER_COVID = "http://192.168.1.106/btnReg_Click.php";       // 預約
        GET_VACC_JN_TYPE = "http://192.168.1.106/GetVaccJNType.php";   // 查詢疫苗種類
        CHECK_AGE_1218 = "http://192.168.1.106/CheckAge1218.php";
        GET_VACC_TYPE = "http://192.168.1.106/GetVaccType.php";
        GET_VACC_DETAIL = "http://192.168.1.106/ddlVaccType_C_SelectedIndexChanged.php";
        GENERATE_CODE_AND_IMAGE = "http://192.168.1.106/GenerateCodeAndImage.php";
        GET_PDATA = "http://192.168.1.106/btnGetPData_Click.php";
    }
    /**
     * Points the HIS endpoints at an in-house server with the full HIS_PATH. Unlike development
     * mode, it leaves GET_SDM_LIST as it is. If both init methods run, the later one wins for the
     * fields they share, and GET_SDM_LIST keeps the development value.
     */
    public static void initTestMode() {
        /* 醫院門診：HIS機房 */
        LOGIN = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetFirstOpd";
        LOGOUT = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetFirstOpd";
        GET_CLINIC_HOURS = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetClinicHours";
        GET_DEPT = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetDeptList";
        GET_ONE_DEPT_CALL_NO = "http://10.2.116.6/WebAppRegisterOuter/api/outside/findRegOpdSeqNo";
        VALIDATE = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetFirstOpd";
        GET_SCHEDULE = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetRegSchebasicWebAdv";
        REGISTER = "http://10.2.116.6/WebAppRegisterOuter/api/outside/CheckFvRv";
        GET_REG = "http://10.2.116.6/WebAppRegisterOuter/api/outside/getRegServices";
        CANCEL_REG = "http://10.2.116.6/WebAppRegisterOuter/api/outside/updateSetRegBasicForApp";
        CANCEL_REG_COVID = "http://10.2.116.6/WebAppRegisterOuter/api/outside/updateSetRegBasicForAppCovid";
        // CHECK_IN is a fixed host here, so in test mode it ignores api.host.
        CHECK_IN = "https://arrival.clinic.example/Mvcpatientqueryweb/xd/patientquery";
        GET_COM_DEPTBAS_BY_SYS = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetComDeptbasBySys";
        GET_OPD_REMIND = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetRegSchebasicWeb";

        GET_INIT_COVID19 = "http://10.2.116.6/WebAppRegisterOuter/api/outside/InitCovid19";  // 插入個人資料
        GET_COVID_CITY = "http://10.2.116.6/WebAppRegisterOuter/api/outside/ddlVaccMap";       // 對應鄉鎮資料
        GET_COVID_CITY_CHANGE = "http://10.2.116.6/WebAppRegisterOuter/api/outside/ddlCity_C_SelectedIndexChanged";
        GET_FOURTH_VACC = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetFourth";
        REGISTER_COVID_2024JN1 = "http://10.2.116.6/WebAppRegisterOuter/api/outside/btnReg_Click2024JN1";
        REGISTER_COVID = "http://10.2.116.6/WebAppRegisterOuter/api/outside/btnReg_Click";       // 預約
        GET_VACC_JN_TYPE = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetVaccJNType";   // 查詢疫苗種類
        CHECK_AGE_1218 = "http://10.2.116.6/WebAppRegisterOuter/api/outside/CheckAge1218";
        GET_VACC_TYPE = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GetVaccType";
        GET_VACC_DETAIL = "http://10.2.116.6/WebAppRegisterOuter/api/outside/ddlVaccType_C_SelectedIndexChanged";
        GENERATE_CODE_AND_IMAGE = "http://10.2.116.6/WebAppRegisterOuter/api/outside/GenerateCodeAndImage";
        GET_PDATA = "http://10.2.116.6/WebAppRegisterOuter/api/outside/btnGetPData_Click";
    }


    /* 取得IP */
    public static String getLocalIpAddress() {
        // Returns the first non-loopback address in interface enumeration order. That address may
        // be IPv4 or IPv6, and which one comes first depends on the device's interface order.
        String ipaddress = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ipaddress = inetAddress.getHostAddress();
                        Log.i(TAG, "***** IP=" + ipaddress);
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException ex) {
            // The exception is only logged; the method then falls through to return null, the same
            // result as finding no address.
            Log.e(TAG, ex.toString());
        }

        return null;
    }
    /* 裝置識別碼-Android ID */
    public static String getAndroidID(Activity activity){
        return Settings.System.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * These three device helpers each remove every character outside letters, digits, underscore
     * and dot. For example, a release string "14 (beta)" becomes "14beta" and a model "Model X-1"
     * becomes "ModelX1".
     */
    public static String getDeviceOsVer() {   // 裝置OS版本
        // 移除型態為 [a-zA-Z0-9_.]之外的所有字元
        return Build.VERSION.RELEASE.replaceAll("[^a-zA-Z0-9_.]", "");
    }

    public static String getDeviceManufacturer() {
        // 移除型態為 [a-zA-Z0-9_.]之外的所有字元
        return Build.MANUFACTURER.replaceAll("[^a-zA-Z0-9_.]", "");
    }

    public static String getDeviceModel() {
        // 移除型態為 [a-zA-Z0-9_.]之外的所有字元
        return Build.MODEL.replaceAll("[^a-zA-Z0-9_.]", "");
    }

    /* 日期處理 */
    public static Date parseDate(String date, String format) {
        // Locale.TAIWAN decides the language used for any month or weekday names in the pattern.
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.TAIWAN);
        // Non-lenient parsing rejects out-of-range fields such as a day of 32 instead of rolling
        // them into the next month.
        df.setLenient(false);
        // Parsing through a ParsePosition returns null on failure instead of throwing
        // ParseException, so callers must null-check. Text left over after a matching prefix is
        // ignored.
        return df.parse(date, new ParsePosition(0));
    }
    /* 距離日期多少天, 加減日期 */
    public static String distanceDay(String format, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar is lenient by default, so an out-of-range day normalises. For example, 30 + 3
        // in a 30-day month gives the 3rd of the next month, a negative day moves backwards, and 0
        // gives today.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + day);
        return new SimpleDateFormat(format, Locale.TAIWAN).format(calendar.getTime());
    }

    /* 身分證字號認證 */
    public static boolean checkCardId(String cardId) {
        // Requires exactly 10 characters: one letter of either case, then 1 or 2, then eight
        // digits. This guarantees that the digit parsing below cannot fail and that index 9
        // exists. A null cardId throws here.
        if (!cardId.matches("[a-zA-Z][1-2][0-9]{8}")) {
            return false;
        }
        cardId = cardId.toUpperCase();
        // The letters are in ascending order, which Arrays.binarySearch needs. After toUpperCase,
        // every letter that passed the regex is found at an index from 0 to 25.
        char[] chars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
                'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
        int[] nums = {1,10,19,28,37,46,55,64,39,73,82,2,11,20,48,29,38,47,56,65,74,83,21,3,12,30};
        int index = Arrays.binarySearch(chars, cardId.charAt(0));
        // The table entry for the leading letter starts the sum unchanged, with no further
        // weighting.
        int sum = nums[index] ;
        // The weight starts at 8 and drops by one per position, so positions 1 through 9 get
        // weights 8 down to 0. The check digit at position 9 therefore adds nothing to the sum.
        int j = 8;
        for (int i=1; i<10; i++) {
            int n = Integer.parseInt(Character.toString(cardId.charAt(i))) ;
            sum = sum + n *j;
            j--;
        }

        // 檢查碼
        int result = 10-(sum%10);

        // 10 - sum % 10 ranges from 1 to 10; folding 10 back to 0 keeps the expected check digit
        // between 0 and 9.
        if (result >= 10)
            result = result - 10;
        // Trace for "A123456789": A is index 0, so the sum starts at 1. The digits add
        // 8+14+18+20+20+18+14+8+0 = 120, giving a sum of 121. 121 % 10 = 1, so the result is 9,
        // which matches the last digit, and the method returns true.
        return (result == Integer.parseInt(Character.toString(cardId.charAt(9))));
    }


    /* 網路狀態 */
    private static Boolean isNetworkAvailable(Application application) {
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network activeNetwork = connectivityManager.getActiveNetwork();
        // With no active network, getActiveNetwork returns null; that counts as offline before
        // capabilities are even queried.
        if(activeNetwork == null)
            return false;
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

        // Only Wi-Fi, cellular, Ethernet or Bluetooth transports count as online. Null
        // capabilities also count as offline.
        return networkCapabilities != null
                && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH));
    }
    /**
     * showDialog is a Boolean that gets unboxed, so it must not be null. The offline dialog is
     * shown only when the check fails and showDialog is true; either way the method returns false
     * in that case.
     */
    public static Boolean checkNetworkAvailable(Activity activity, Boolean showDialog) {
        Log.d(TAG, "檢查網路");
        if(!isNetworkAvailable(activity.getApplication())) {
            Log.d(TAG, "系統離線");
            if(showDialog) {
                MyDialog.showMessage(activity,"系統離線", "請開啟網路連線，再試一次");
            }
            return false;
        }
        return true;
    }
}
