/*
 * Binds the billing fragment's optional billingMenuRV from its view tree, leaving the field null
 * if that id is absent. A call to unbind clears both the field and the stored target, and a second
 * unbind throws IllegalStateException.
 */
package com.cytetor.coworks.ui.fragments.account.billing;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytetor.coworks.R;
import com.cytetor.coworks.ui.CustomRecyclerView;

public final class BillingFragment_ViewBinding implements Unbinder {
  private BillingFragment target;

  public BillingFragment_ViewBinding(BillingFragment target, View source) {
    this.target = target;

    target.billingMenuRV = Utils.findOptionalViewAsType(source, R.id.billingMenuRV, "field 'billingMenuRV'", CustomRecyclerView.class);
  }

  @Override
  public void unbind() {
    BillingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.billingMenuRV = null;
  }
}
