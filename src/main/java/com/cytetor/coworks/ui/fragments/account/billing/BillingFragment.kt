/*
 * Shows the billing menu as a vertical list and routes taps on its rows. Once the activity exists,
 * it reads the current team and user and builds the RecyclerView around an empty item list. If the
 * user is the team's first admin, it appends the card and invoice entries to that list; in every
 * other case it calls getMyTeam for the current community. Taps arrive by row position through
 * OnBillingMenuClickListener, so the order in which entries are appended decides what each row
 * opens.
 */
package com.cytetor.coworks.ui.fragments.account.billing

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.view.MenuItemCompat
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.cytetor.coworks.R
import com.cytetor.coworks.data.models.BillingMenuItem
import com.cytetor.coworks.data.models.api.coworks.Team
import com.cytetor.coworks.data.models.api.coworks.UserThicck
import com.cytetor.coworks.ui.CustomRecyclerView
import com.cytetor.coworks.ui.activities.ReactNative.Settings.SettingsActivity
import com.cytetor.coworks.ui.fragments.BaseFragment
import com.cytetor.coworks.util.listeners.OnBillingMenuClickListener
import com.squareup.picasso.Picasso

import javax.inject.Inject

import timber.log.Timber

class BillingFragment : BaseFragment(), OnBillingMenuClickListener {

    companion object {

        const val USER = "USER"

        fun newInstance(): BillingFragment {
            return BillingFragment()
        }
    }

    @Inject
    lateinit var picasso: Picasso

    private var linearLayoutManager: LinearLayoutManager? = null
    private var rcAdapter: BillingMenuRVAdapter? = null

    private var myTeam: Team? = null
    private var myUser: UserThicck? = null

    /**
     * Nullable because ButterKnife fills it only in onCreateView; setupRV dereferences it with !!
     * and so must run after binding.
     */
    @JvmField @BindView(R.id.billingMenuRV)
    var billingMenuRV: CustomRecyclerView? = null
    private var menuItems: MutableList<BillingMenuItem>? = null
    var unbinder: Unbinder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_billing, container, false)
        unbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        myTeam = getCurrentTeam()
        myUser = getCurrentUser()

        // setupRV must come before any add to menuItems, since it creates that list and builds the
        // adapter with the same object; entries appended below go into the list the adapter was
        // given.
        setupRV()
        setupMenuItemList()

        // Every path that does not confirm the user as first admin falls back to getMyTeam with
        // the current community id: no cached team, null admins, empty admins or a different first
        // admin.
        if(myTeam == null){
            getMyTeam(getCurrentCommunity().id)
        } else {
            if(myTeam!!.admins != null){
                if (myTeam!!.admins!!.size > 0){
                    // Card and invoice menus are shown only to the team's first admin
                    if (myTeam!!.admins!![0].id == myUser!!.id){
                        // Row order matters: the cards entry lands at position 0 and invoices at
                        // 1, matching the cases in onProfileMenuItemClicked.
                        menuItems!!.add(BillingMenuItem(getString(R.string.billing_company_cards), R.drawable.ic_credit_card_48))
                        menuItems!!.add(BillingMenuItem(getString(R.string.billing_invoice_cards), R.drawable.ic_invoices_48))
                        updateRVAllCards(rcAdapter)
                    } else {
                        getMyTeam(getCurrentCommunity().id)
                    }
                } else {
                    getMyTeam(getCurrentCommunity().id)
                }
            } else {
                getMyTeam(getCurrentCommunity().id)
            }
        }
    }

    private fun setupRV(){
        menuItems = mutableListOf()
        linearLayoutManager = LinearLayoutManager(context)
        billingMenuRV!!.layoutManager = linearLayoutManager
        rcAdapter = BillingMenuRVAdapter(context, menuItems, this)
        billingMenuRV!!.adapter = rcAdapter
    }

    private fun setupMenuItemList(){
        updateRVAllCards(rcAdapter)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        Timber.i("onCreateOptionsMenu", "called")

        // Clearing first drops items already placed by the host or other fragments, so
        // profile_menu's entries appear only once.
        menu.clear()
        inflater.inflate(R.menu.profile_menu, menu)

        val item = menu.findItem(R.id.edit_button)
        item.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                getNavController().navigate(R.id.action_accountBaseFragment_to_editProfileBaseFragment)
                return true
            }
        })

        MenuItemCompat.setShowAsAction(item, (MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the ButterKnife bindings made in onCreateView; the !! relies on onCreateView
        // having run for this fragment.
        unbinder!!.unbind()
    }

    /**
     * Dispatches on adapter position alone: 0 opens SettingsActivity with a ROUTE extra of
     * PaymentSource, and 1 navigates to the invoices screen through the tapped view's
     * NavController. Any other position does nothing.
     */
    override fun onProfileMenuItemClicked(view: View, holder: BillingMenuRVAdapter.BillingMenuRVHolder, pos: Int) {
        when(pos){
            0 -> {
                val intent = Intent(activity, SettingsActivity::class.java)
                intent.putExtras(Bundle().apply {
                    putString("ROUTE", "PaymentSource")
                })
                startActivity(intent)
            }
            1 -> {
                Navigation.findNavController(view).navigate(R.id.action_accountBaseFragment_to_invoicesFragment)
            }
        }
    }

}
