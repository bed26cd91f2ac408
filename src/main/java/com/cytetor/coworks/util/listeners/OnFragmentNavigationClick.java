/*
 * Callback that receives the Fragment chosen by a navigation click.
 */
package com.cytetor.coworks.util.listeners;

import androidx.fragment.app.Fragment;

public interface OnFragmentNavigationClick {
    void onFragmentNavClick(Fragment fragment);
}
