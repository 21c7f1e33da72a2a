/*
 * Feeds the news banner's pager. A caller passes the announcements to setAnnouncementList, which
 * redraws every page, and each bound page shows one announcement's name and publishing time.
 */
package com.dorvavan.tzuchimedicalapp.screen.information

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvavan.tzuchimedicalapp.R
import com.dorvavan.tzuchimedicalapp.database.Announcement

/** The news banner's pages: one announcement a page, its text and its publishing time. */
class AnnouncementPagerAdapter : RecyclerView.Adapter<AnnouncementPagerAdapter.ViewHolder>() {
    /**
     * Empty until the first list is set, so the banner starts with no pages.
     */
    private var announcementList: List<Announcement> = emptyList()

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item)

    @SuppressLint("NotifyDataSetChanged")
    fun setAnnouncementList(list: ArrayList<Announcement>) {
        // The caller's list itself is kept, not a copy.
        announcementList = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = announcementList.size

    /**
     * Inflated without attaching to parent, since RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.info_query_announcement, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val announcement = announcementList[position]
        holder.item.findViewById<TextView>(R.id.txt_announcement_content).text = announcement.name
        holder.item.findViewById<TextView>(R.id.txt_announcement_date).text = announcement.datetimePublish
    }
}
