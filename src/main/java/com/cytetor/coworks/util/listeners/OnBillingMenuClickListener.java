/*
 * Callback for a tapped billing menu item, passing the clicked view, its BillingMenuRVAdapter
 * holder and position.
 */
package com.cytetor.coworks.util.listeners;

import android.view.View;

import com.cytetor.coworks.ui.fragments.account.billing.BillingMenuRVAdapter;

public interface OnBillingMenuClickListener {
    public void onProfileMenuItemClicked(View v, BillingMenuRVAdapter.BillingMenuRVHolder holder, int position);
}
