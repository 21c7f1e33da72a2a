/*
 * Builds the reminder screen: it sets the action bar title and, only when the login check passes,
 * fills a ViewPager2 with one page per entry of tabs_of_reminder and links it to the TabLayout.
 * PageAdapter starts the Registered request on page 0 and the SDM request on page 1 when those
 * pages are bound, and each request writes into its page's own view. Selecting a tab swaps the
 * activity's refresh button. A click on that button finds the current page's view through page()
 * and reruns that page's request. When the login check fails, the bare layout is returned with no
 * tabs or pages.
 */
package com.dorvavan.tzuchimedicalapp.screen.reminder

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dorvavan.tzuchimedicalapp.MainActivity
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.AppDatabase

class Main : Fragment() {
    companion object {
        /**
         * As in Drug, javaClass here is the companion's, so the tag names the companion class.
         */
        private val myTag = javaClass.canonicalName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(myTag, "onCreateView...")

        //entry point
        val db = AppDatabase.getInstance(requireActivity())

        // The title is passed as an escaped string literal rather than a resource.
        MainActivity.setActionBar(
            requireActivity(),
            "\u5c31\u91ab\u63d0\u9192",
            false
        )

        val pageView = inflater.inflate(R.layout.remind_main, container, false)
        if (MainActivity.checkLoginStatus(requireActivity(), "\u4f7f\u7528\u5c31\u91ab\u63d0\u9192\u8acb\u5148\u767b\u5165")) {
            // This array sets both the page count and the tab labels, so its size decides which
            // positions below are reached; positions past 2 bind and select with no action.
            val tabs = requireActivity().resources.getStringArray(R.array.tabs_of_reminder)

            pageView.findViewById<TabLayout>(R.id.remind_main_tabs)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // Tab positions must match the page order in PageAdapter: 0 reloads
                        // Registered, 1 reloads SDM, 2 has no refresh. Each reloads into its own
                        // page, whose views have the same ids as the other pages'.
                        when (tab.position) {
                            0 -> {
                                MainActivity.showRefreshButton(activity!!, View.OnClickListener {
                                    // page() returns null when that page has no bound view holder,
                                    // and the click then does nothing; activity!! throws if the
                                    // fragment is detached when the click comes.
                                    page(pageView, 0)?.let { Registered.Request().getReg(activity!!, it, db) }
                                })
                            }
                            1 -> {
                                MainActivity.showRefreshButton(activity!!, View.OnClickListener {
                                    page(pageView, 1)?.let { SDM.Request().getSdmList(activity!!, it, db) }
                                })
                            }
                            2 -> {
                                MainActivity.hideRefreshButton(activity!!)
                            }
                        }
                    }

                    // Reselecting leaves the refresh button from the last selection in place.
                    override fun onTabUnselected(tab: TabLayout.Tab) {
                    }

                    override fun onTabReselected(tab: TabLayout.Tab) {
                    }
                })

            //PageView
            pageView.findViewById<ViewPager2>(R.id.remind_main_page).apply {
                // The adapter must be set before attach() below, which throws if the ViewPager2
                // has no adapter.
                this.adapter = PageAdapter(requireActivity(), pageView, db, tabs.size)
            }

            // autoRefresh true rebuilds the tabs when the adapter's data changes; each position's
            // label comes from the same array as the page count.
            TabLayoutMediator(
                pageView.findViewById(R.id.remind_main_tabs),
                pageView.findViewById(R.id.remind_main_page),
                true
            ) { tab, position ->
                tab.text = tabs[position]
            }.attach()
        }
        return pageView
    }

    /**
     * ViewPager2 keeps its pages in a RecyclerView as its first child.
     * findViewHolderForAdapterPosition gives null for a page not currently laid out, and the cast
     * throws if that child is not a RecyclerView.
     */
    private fun page(pageView: View, position: Int): View? =
        (pageView.findViewById<ViewPager2>(R.id.remind_main_page).getChildAt(0) as RecyclerView)
            .findViewHolderForAdapterPosition(position)?.itemView

    /**
     * For example, index 0 and count 3 give the first tab label followed by "(3)"; an index past
     * the array's end throws.
     */
    fun getRemindTitle(activity: Activity, index: Int, count: Int):String




    {
        val strArray = activity.resources.getStringArray(R.array.tabs_of_reminder)
        return strArray[index] + "($count)"
    }
    /**
     * Each page is a remind_main_page layout; the view and db are held for the requests started on
     * bind.
     */
    class PageAdapter(val activity: Activity, val view: View, val db: AppDatabase, val count: Int) :
        RecyclerView.Adapter<PageAdapter.EventViewHolder>() {

        class EventViewHolder(val view:View) : RecyclerView.ViewHolder(view)
        override fun getItemCount(): Int {
            return count
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.remind_main_page, parent, false)
            return EventViewHolder(view)
        }

        override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
            //預設顯示無資料
            holder.view.findViewById<LinearLayout>(R.id.remind_main_no_data).visibility = View.VISIBLE
            // Binding starts the request, so each time ViewPager2 rebinds a page its request runs
            // again; page 2 keeps only the no-data view.
            when(position){
                0 -> {
                    Registered.Request().getReg(activity, holder.view, db)
                }
                1 -> {
                    SDM.Request().getSdmList(activity, holder.view, db)
                }
                2 -> {
                }

            }
        }
    }
}
