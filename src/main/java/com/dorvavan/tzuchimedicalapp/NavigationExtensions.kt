/*
 * Gives the bottom navigation bar one navigation graph per tab, each held in a fragment tagged by
 * its tab index. select finds or adds the tab's host, then changes which host is attached and
 * primary. The first selection runs once at setup and handles the launch intent's deep link; later
 * selections come from the item listener.
 */
package com.dorvavan.tzuchimedicalapp

import android.content.Intent
import androidx.fragment.app.FragmentManager
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * One NavHostFragment a tab, in the container containerId: the menu's n-th item shows the graph
 * navGraphIds[n]. A tab's host is made the first time it is selected and is detached, with its
 * back stack kept, while another tab is shown. The shown host is the primary navigation fragment
 * (it takes the back key) and the container's NavController, so findNavController on the
 * container reaches the shown tab's graph.
 */
fun BottomNavigationView.setupWithNavController(
    navGraphIds: List<Int>,
    fragmentManager: FragmentManager,
    containerId: Int,
    intent: Intent
) {
    val container = rootView.findViewById<android.view.View>(containerId)
    fun select(itemId: Int): NavHostFragment {
        // Maps the menu item to its position; first throws if no item has that id.
        val index = (0 until menu.size()).first { menu.getItem(it).itemId == itemId }
        val tag = "bottomNavigation#$index"
        // The tag is looked up first, so a host the FragmentManager already holds, as after
        // recreation, is reused rather than added twice.
        val selected = fragmentManager.findFragmentByTag(tag) as NavHostFragment?
            ?: NavHostFragment.create(navGraphIds[index]).also {
                fragmentManager.beginTransaction().add(containerId, it, tag).commitNow()
            }
        val transaction = fragmentManager.beginTransaction()
        for (i in navGraphIds.indices) {
            val host = fragmentManager.findFragmentByTag("bottomNavigation#$i") ?: continue
            if (host === selected) transaction.attach(host) else transaction.detach(host)
        }
        transaction.setPrimaryNavigationFragment(selected).setReorderingAllowed(true).commitNow()
        Navigation.setViewNavController(container, selected.navController)
        return selected
    }
    select(selectedItemId).navController.handleDeepLink(intent)
    setOnItemSelectedListener { item ->
        select(item.itemId)
        // Returning true lets the bar mark the item as selected.
        true
    }
}
