/*
 * Hosts a two-tab pager that shows the member list and the team list, each page being a Directory
 * fragment. onViewCreated sets the pager's Adapter in setupViewPager, tints the TabLayout with the
 * stored primary color, and then links the tabs to the pages through TabLayoutMediator. The
 * adapter has to be set before attach() is called. Both the tab labels and the pages are chosen by
 * position: 0 is Members and the other position is Teams.
 */
package com.cytetor.coworks.ui.fragments.directory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cytetor.coworks.R
import com.cytetor.coworks.ui.activities.MainActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import java.util.ArrayList

class DirectoryBase : BaseFragment() {

    companion object {

        fun newInstance(): DirectoryBase {
            return DirectoryBase()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this fragment instance across configuration changes of the host activity instead
        // of recreating it.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the custom layout/view
        return inflater.inflate(
            R.layout.fragment_viewpager_fullscreen_base,
            container, false)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mViewPager = view.findViewById<ViewPager2>(R.id.viewpager)
        // Setup the adapter
        setupViewPager(mViewPager)

        // Colors are applied only while the fragment has a context. Unselected tabs use a fixed
        // resource color, while the selected text and the indicator use the preference color.
        val context = context
        if (context != null) {
            requireView().findViewById<TabLayout>(R.id.result_tabs).setTabTextColors(
                ContextCompat.getColor(context,
                    R.color.tab_unselected_text), coworksPreferences.colorPrimaryInt)
            requireView().findViewById<TabLayout>(R.id.result_tabs).setSelectedTabIndicatorColor(
                coworksPreferences.colorPrimaryInt)
        }

        TabLayoutMediator(requireView().findViewById(R.id.result_tabs),
            mViewPager, object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    when (position) {
                        0 -> tab.text = "Members"
                        else -> tab.text = "Teams"
                    }
                    // The mediator calls this for each tab it builds, and each call asks the pager
                    // to smooth-scroll to that tab's position.
                    mViewPager.setCurrentItem(tab.position, true)
                }
            }).attach()
    }


    /**
     * Assumes the host is MainActivity, since the cast fails with any other activity. The nav bar
     * is shown again each time this screen resumes.
     */
    override fun onResume() {
        super.onResume()
        (activity as MainActivity).showNavBar(true)
    }


    private fun setupViewPager(viewPager: ViewPager2) {
        val adapter = Adapter(this)

        val fragMembers = Directory.newInstance(true)
        adapter.addFragment(fragMembers, "Members")

        val fragTeams = Directory.newInstance(false)
        adapter.addFragment(fragTeams, "Teams")

        viewPager.adapter = adapter
    }

    /**
     * The page count comes from how many fragments were added, two here. The pages themselves are
     * new Directory instances built per position, so the added instances only decide the count.
     */
    class Adapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()

        override fun getItemCount(): Int {
            return mFragmentList.size
        }

        override fun createFragment(position: Int): Fragment {
            // Position 1 builds the Teams list (false) and any other position builds Members
            // (true), which matches the tab labels.
            return when (position) {
                1 -> Directory.newInstance(false)
                else -> Directory.newInstance(true)
            }
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }
    }
}
