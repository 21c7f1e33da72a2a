/*
 * Shows a web page in the app, using the title and URL stored in MyData, with JavaScript and DOM
 * storage turned on. When the page asks for a file, the chrome client starts the chooser intent
 * and keeps the page's callback in the companion object. onActivityResult later passes the picked
 * URIs, or null, back to that callback and then clears it. Certificate errors are shown to the
 * user in a dialog that either proceeds with the load or cancels it.
 */
package com.dorvavan.tzuchimedicalapp.screen.information

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyData

/*************************************************************************
 * 檔案說明：顯示網頁內容的子畫面
 *************************************************************************/

class Show : Fragment() {
    companion object {
        private val myTag : String = this::class.java.canonicalName
        /**
         * Pending file-chooser callback from the WebView; it lives in the companion so
         * onActivityResult can reach it, and it is set back to null after each answer so it is
         * invoked at most once.
         */
        private var filePathCallback: ValueCallback<Array<Uri>>? = null
        /**
         * Ties the result seen in onActivityResult to the chooser started in onShowFileChooser.
         */
        private const val REQUEST_CODE_FILE_CHOOSER = 1
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            // A cancelled or failed pick still answers the callback, with null, so the page's
            // pending file request is ended.
            if (resultCode != Activity.RESULT_OK) {
                filePathCallback?.onReceiveValue(null)
                filePathCallback = null
            } else if (resultCode == Activity.RESULT_OK) {
                var results: Array<Uri>? = null

                // 處理選擇的檔案來源
                if (data != null) {
                    // parseResult turns the returned intent into the selected URIs; when it yields
                    // null, the page is answered as if the pick were cancelled.
                    results = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                }
                if (results != null) {
                    filePathCallback?.onReceiveValue(results)
                    filePathCallback = null
                } else {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        ): View?
    {
        Log.d(myTag, "onCreateView...")

        // 取得資料
        val myData = MyData(activity!!)
        val title = myData.getString("InfoWebViewTitle", "")
        val url = myData.getString("InfoWebViewUrl", "")

        // 設定 ActionBar
        MainActivity.setActionBar(requireActivity(), title, true)

        // 執行資料的初始化
        val v = inflater.inflate(
            R.layout.info_web_view,
            container,
            false
        )

        // 載入網頁內容開始
        val webViewView: WebView = v.findViewById(R.id.info_web_view)
        webViewView.settings.javaScriptEnabled = true
        webViewView.settings.domStorageEnabled = true
        webViewView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                newFilePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?): Boolean
            {
                // createIntent builds a chooser intent from the page's accepted types and options;
                // without params there is no intent, and returning false tells the WebView that no
                // chooser was opened.
                val intent = fileChooserParams?.createIntent()

                return if (intent != null) {
                    startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER)
                    filePathCallback = newFilePathCallback

                    // Returning true tells the WebView that the callback will be answered later,
                    // in onActivityResult.
                    true
                } else {
                    false
                }
            }
        }
        webViewView.webViewClient = object : WebViewClient() {
            // Runs when the page's certificate fails validation; the load waits until the dialog
            // calls proceed or cancel on the handler.
            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler,
                error: SslError
            ) {

                // 由使用者決定是否繼續載入憑證驗證失敗的網頁
                val builder = MaterialAlertDialogBuilder(activity!!)
                builder.setMessage(getString(R.string.message_ssl_authentication_failed))
                builder.setPositiveButton(android.R.string.ok) { _, _ ->
                    handler.proceed()
                }
                builder.setNegativeButton(R.string.btn_cancel) { _, _ ->
                    handler.cancel()
                }
                val dialog = builder.create()
                dialog.show()
            }
        }
        Log.d(myTag, "loadUrl : $url")
        webViewView.loadUrl(url)
        // 載入網頁內容結束

        return v
    }
}
