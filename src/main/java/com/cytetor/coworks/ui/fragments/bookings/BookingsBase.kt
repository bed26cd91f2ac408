/*
 * Shows a bookings screen as a swipeable pager with a rooms page and, when the current community's
 * preference turns equipment on, a second equipment page named by that community. onViewCreated
 * finds the ViewPager2 and hands it to setupViewPager, which reads currentCommunity from
 * BaseFragment, fills the Adapter, shows or hides the app bar that holds the tabs, colours the
 * tabs and links them to the pager. The Adapter takes its page count from the fragments added to
 * it, but builds each page itself from its position.
 */
package com.cytetor.coworks.ui.fragments.bookings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem
import com.cytetor.coworks.data.models.api.coworks.CommunityPreference
import com.cytetor.coworks.ui.fragments.BaseFragment

class BookingsBase : BaseFragment() {

    companion object {

        /**
         * Takes no arguments, because each page decides rooms or equipment from its position.
         */
        fun newInstance(): BookingsBase {
            return BookingsBase()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes instead of recreating it.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_viewpager_fullscreen_base, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager = view.findViewById<ViewPager2>(R.id.viewpager)
        setupViewPager(viewPager)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items already in the menu, so this screen shows no options menu.
        menu.clear()
    }


    private fun setupViewPager(viewPager: ViewPager2) {

        // Defaults used when there is no community or preference: one rooms page, and "Equipment"
        // as the fallback equipment title.
        var equipmentEnabled = false
        var equipmentName = "Equipment"
        val currentCommunity: CommunitiesItem? = currentCommunity
        val communityPreference: CommunityPreference? = currentCommunity?.communityPreference
        // Equipment turns on only when a community, its preference and its isEquipmentEnabled flag
        // are all present and true.
        if (currentCommunity != null && communityPreference != null && communityPreference.isEquipmentEnabled) {
            equipmentEnabled = communityPreference.isEquipmentEnabled
            if (communityPreference.equipmentResourceName != null) {
                equipmentName = communityPreference.equipmentResourceName
            }
        } else {
            equipmentEnabled = false
        }

        // Adapter that stores the bookings fragments, one per resource type
        // (rooms, and equipment when enabled), so the user can switch between them
        val adapter = Adapter(this)
        // Rooms always sits at position 0, matching the titles chosen in onConfigureTab.
        adapter.addFragment(Bookings.newInstance(true), "Rooms")

        // With only one page the tabs add nothing, so the whole app bar is hidden.
        if (!equipmentEnabled) {
            // hide tab layout if equipment is disabled.
            val appBar = requireView().findViewById<AppBarLayout>(R.id.appbar)
            appBar.visibility = View.GONE
        } else {
            val appBar = requireView().findViewById<AppBarLayout>(R.id.appbar)
            appBar.visibility = View.VISIBLE
            adapter.addFragment(Bookings.newInstance(false), equipmentName)
        }

        // Set up the viewpager with the sections adapter.
        viewPager.adapter = adapter
        // Unselected tabs take a colour resource, while the selected text and the indicator use
        // the primary colour from coworksPreferences.
        if (context != null) {
            requireView().findViewById<TabLayout>(R.id.result_tabs).setTabTextColors(ContextCompat.getColor(context!!,
                    R.color.tab_unselected_text),
                    coworksPreferences.colorPrimaryInt)
            requireView().findViewById<TabLayout>(R.id.result_tabs).setSelectedTabIndicatorColor(coworksPreferences.colorPrimaryInt)
        }


        // Position 0 is titled "Rooms" and every other position takes equipmentName, so the titles
        // follow the same order as the added pages.
        TabLayoutMediator(requireView().findViewById<TabLayout>(R.id.result_tabs), viewPager,
                object : TabLayoutMediator.TabConfigurationStrategy {
                    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                        tab.text = if (position == 0) "Rooms" else equipmentName
                        viewPager.setCurrentItem(tab.position, true)
                    }

                }).attach()

    }


    // Adapter for the viewpager using FragmentStateAdapter
    class Adapter(fragment: Fragment)
        : FragmentStateAdapter(fragment) {

        /**
         * Only the size of this list is read, as the item count: one entry gives a single rooms
         * page, two give rooms plus equipment.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()

        /**
         * Pages are rebuilt from their position: 1 gives Bookings.newInstance(false), the
         * equipment page, and 0 gives newInstance(true), the rooms page.
         */
        override fun createFragment(position: Int): Fragment {
            return if (position == 1) Bookings.newInstance(false) else Bookings.newInstance(true)
        }

        override fun getItemCount(): Int {
            return mFragmentList.size
        }

        /**
         * Both calls come before the adapter is set on the pager, so the count is final when the
         * pager first asks for it.
         */
        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }
    }

}
