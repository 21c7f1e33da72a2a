/*
 * Drives the SDM tab. Each test signs in, launches the activity, selects the tab and presses one
 * of three category buttons. Each button leads to the same list destination, with its action bar
 * title naming the category. Items are read from the list's current child views, and waitFor polls
 * until the loaded titles match. When signed out, the buttons raise a dialog instead of
 * navigating.
 */
package com.dorvavan.tzuchimedicalapp

import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The SDM tab against the stand-in: F135724680 has one item of category 1, one of 2 and none of 3. */
class SdmTest : AppTest() {
    @Test
    fun eachCategoryListsItsItemsAndKeepsTheLastListWhenARequestFails() {
        signIn()
        val activity = launch()
        activity.selectTab(R.id.nav_sdm)

        // openCategory asserts that navigation reached the list before anything is read from it.
        activity.openCategory(R.id.sdm_main_button_1)
        assertEquals("醫病共享", activity.title())
        waitFor("category 1") { activity.items() == listOf("高血壓治療目標討論") }
        assertEquals(ContextCompat.getColor(context, R.color.colorTextOrange), activity.statusColour(0))

        // refresh: another patient's items, then a refused request keeps them
        signIn("B204861352", "1975-11-02", "張雅婷")
        activity.findViewById<View>(R.id.btn_refresh).click()
        waitFor("the other patient's items") { activity.items() == listOf("膝關節退化治療方式選擇", "糖尿病用藥選擇") }
        // The server refuses this patient, so the refresh fails: the refusal toast appears and the
        // previous two items stay listed.
        signIn("A000000000", "1990-01-01", "無此人")
        activity.findViewById<View>(R.id.btn_refresh).click()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "查無病患資料，請重新登入" }
        assertEquals(listOf("膝關節退化治療方式選擇", "糖尿病用藥選擇"), activity.items())

        // Signs the default patient back in, then goes back to the category buttons.
        signIn()
        activity.findViewById<View>(R.id.btn_back).click()
        activity.openCategory(R.id.sdm_main_button_2)
        assertEquals("個人量表", activity.title())
        waitFor("category 2") { activity.items() == listOf("戒菸動機量表") }
        assertEquals(ContextCompat.getColor(context, R.color.colorTextGreen), activity.statusColour(0))

        activity.findViewById<View>(R.id.btn_back).click()
        activity.openCategory(R.id.sdm_main_button_3)
        assertEquals("個人衛教", activity.title())
        val noData = activity.findViewById<TextView>(R.id.sdm_list_no_data)
        // An empty category sets the no-data text, and the test polls for it.
        waitFor("category 3, empty") { noData.text.toString() == "查無資料" }
        assertTrue(noData.isShown)
    }

    @Test
    fun anItemOpensItsPageAndTheSiteIndexReturnsToTheList() {
        signIn()
        val activity = launch()
        activity.selectTab(R.id.nav_sdm)
        activity.openCategory(R.id.sdm_main_button_1)
        waitFor("category 1") { activity.items().size == 1 }
        // getChildAt(0) is the first laid-out row, the only one here.
        activity.findViewById<RecyclerView>(R.id.sdm_list_datalist).getChildAt(0).click()
        assertEquals(R.id.f_sdm_web_view, activity.nav.currentDestination?.id)
        assertEquals("高血壓治療目標討論", activity.title())
        val webView = activity.findViewById<WebView>(R.id.sdm_web_view)
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url.endsWith("/sdm/form?id=6"))

        // The page's WebViewClient decides navigation. A URL under the form stays in the web view,
        // while the site index returns to the list.
        val client = shadowOf(webView).webViewClient
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(webView, "$url&done=1")
        assertEquals("$url&done=1", shadowOf(webView).lastLoadedUrl)
        assertEquals(R.id.f_sdm_web_view, activity.nav.currentDestination?.id)
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(webView, url.substringBefore("/sdm/") + "/site/index")
        // idle lets the posted navigation back to the list run.
        idle()
        assertEquals(R.id.f_sdm_list, activity.nav.currentDestination?.id)
    }

    @Test
    fun categoriesAskToSignInWhenSignedOut() {
        val activity = launch()
        activity.selectTab(R.id.nav_sdm)
        // All three buttons raise the same sign-in dialog and stay on the main SDM destination.
        for (button in listOf(R.id.sdm_main_button_1, R.id.sdm_main_button_2, R.id.sdm_main_button_3)) {
            activity.findViewById<View>(button).click()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("使用醫病共享功能請先登入", shadowOf(dialog).message.toString())
            assertEquals(R.id.f_sdm_main, activity.nav.currentDestination?.id)
        }
        // The last dialog's positive button switches the bottom navigation to the user tab.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).click()
        assertEquals(R.id.nav_user, activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
    }

    private fun AppCompatActivity.openCategory(button: Int) {
        findViewById<View>(button).click()
        assertEquals(R.id.f_sdm_list, nav.currentDestination?.id)
    }

    private fun AppCompatActivity.title() = findViewById<TextView>(R.id.txt_action_bar_title).text.toString()

    /**
     * Only laid-out child views are read, not the adapter's count, so items() reflects what is on
     * screen.
     */
    private fun AppCompatActivity.rows(): List<View> = findViewById<RecyclerView>(R.id.sdm_list_datalist).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun AppCompatActivity.items() = rows().map { it.findViewById<TextView>(R.id.sdm_list_title).text.toString() }

    private fun AppCompatActivity.statusColour(i: Int) = rows()[i].findViewById<TextView>(R.id.sdm_list_status_desc).currentTextColor
}
