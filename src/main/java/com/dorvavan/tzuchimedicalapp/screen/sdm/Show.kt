/*
 * Displays the page chosen on the list screen. It reads the SdmTitle and SdmUrl that SDMAdapter's
 * click listener saved to MyData, sets the title, and loads the URL in a WebView with JavaScript
 * and DOM storage turned on. A custom WebViewClient keeps navigation inside the WebView and leaves
 * the screen when a page leads to /site/index. On certificate errors it shows a dialog whose OK
 * button cancels the load.
 */
package com.dorvavan.tzuchimedicalapp.screen.sdm

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.utils.MyData

import java.util.regex.Pattern

@SuppressLint("SetJavaScriptEnabled")
class Show : Fragment() {

    companion object {
        private val myTag = this.javaClass.canonicalName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        Log.d(myTag, "onCreateView...")
        val myData = MyData(requireActivity())
        val title = myData.getString("SdmTitle", "")
        val url = myData.getString("SdmUrl", "")
        MainActivity.setActionBar(requireActivity(), title, true)
        val view = inflater.inflate(R.layout.sdm_web_view, container, false)
        val sdmWebView = view.findViewById<WebView>(R.id.sdm_web_view)

        sdmWebView.settings.javaScriptEnabled = true
        sdmWebView.settings.domStorageEnabled = true
        sdmWebView.webViewClient = object : WebViewClient() {

            // Any URL that contains /site/index anywhere pops this screen with navigateUp, and
            // every other URL is loaded in the same WebView. Returning true in both cases stops
            // the WebView from handling the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d(myTag, "shouldOverrideUrlLoading : $url")
                val p = Pattern.compile("/site/index")
                val m = p.matcher(url)
                if (m.find()) {
                    view.findNavController().navigateUp()
                } else {
                    view.loadUrl(url)
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                Log.d(myTag, "onPageFinished : $url")
                super.onPageFinished(view, url)
            }

            // The dialog offers only OK, which calls handler.cancel(); no path here calls proceed,
            // so a page with a certificate error is never shown.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError) {
                super.onReceivedSslError(view, handler, error)
                val builder = MaterialAlertDialogBuilder(requireActivity())
                builder.setMessage(getString(R.string.message_ssl_authentication_failed))
                builder.setPositiveButton(android.R.string.ok) { _, _ -> handler?.cancel() }
                val dialog = builder.create()
                dialog.show()
            }
        }
        sdmWebView.loadUrl(url)
        return view
    }
}
