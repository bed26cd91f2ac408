/*
 * Builds a tabbed ViewPager2 of profile-editing pages and decides in onViewCreated whether the
 * team page is shown. The page count, the app bar's visibility and the tab labels all follow from
 * the single editsTeam flag. It is computed once per view creation from the activity's current
 * team and user.
 */
package com.cytetor.coworks.ui.fragments.account.profiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.cytetor.coworks.R
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The edit-profile screen: the member's own profile and, for the first admin of the current team
 * (the same rule the Account tab uses for billing), a second page to edit the team.
 */
class EditProfileBaseFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_viewpager_fullscreen_base, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val team = getCurrentTeam()
        val user = getCurrentUser()
        // Only admins[0] counts. With admin ids [7, 9], user 7 gets two pages and user 9 gets one;
        // a missing team or user, or an empty admin list, also gives one page.
        val editsTeam = team != null && team.admins.isNotEmpty() && user != null && team.admins[0].id == user.id

        val viewPager = view.findViewById<ViewPager2>(R.id.viewpager)
        // FragmentStateAdapter(this) ties the pages to this fragment's lifecycle and child
        // fragment manager.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = if (editsTeam) 2 else 1

            // Position 0 is always the member page, and position 1 exists only when editsTeam is
            // true.
            override fun createFragment(position: Int): Fragment =
                if (position == 0) EditMemberProfileFragment.newInstance() else EditTeamProfileFragment.newInstance()
        }
        // The app bar is shown only when the team page exists.
        view.findViewById<AppBarLayout>(R.id.appbar).visibility = if (editsTeam) View.VISIBLE else View.GONE
        val tabs = view.findViewById<TabLayout>(R.id.result_tabs)
        tabs.setTabTextColors(ContextCompat.getColor(requireContext(), R.color.tab_unselected_text), coworksPreferences.colorPrimaryInt)
        tabs.setSelectedTabIndicatorColor(coworksPreferences.colorPrimaryInt)
        // attach links the tabs to the pages. Labels are fixed by position: 0 is Profile and any
        // other position is Team.
        TabLayoutMediator(tabs, viewPager) { tab, position -> tab.text = if (position == 0) "Profile" else "Team" }.attach()
    }
}
