/*
 * Keeps the action bar and the bottom navigation bar in step with navigation by checking, on each
 * destination change, whether the new destination's id matches one of the bottom menu's item ids.
 * onDestinationChanged works out that flag and chooses the home-button settings, then hands a
 * combined condition to setActionBarUpIndicator. That method shows the white campus switcher icon
 * with the bar visible, or the back icon with the bar hidden.
 */
package com.cytetor.coworks.util.listeners

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cytetor.coworks.R

class DopeBottomNavigationBarOnNavigatedListener(
    private val activity: AppCompatActivity,
    private val bottomNavigationView: BottomNavigationView?,
    private val menuItems: Menu
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // The destination counts as top-level if any menu item id equals its id; later items that
        // do not match never reset it to false.
        var isTopLevel = false
        for (i in 0 until menuItems.size()) {
            val item = menuItems.getItem(i)
            if (item.itemId == destination.id) {
                isTopLevel = true
            }
        }
        activity.supportActionBar?.apply {
            // If the bottom menu is visible use it as the campus switcher,
            // otherwise keep it as the back button to allow navigating up
            setDisplayHomeAsUpEnabled(bottomNavigationView != null || !isTopLevel)
        }

        // Example: with a bottom bar and a top-level destination this passes true, giving the
        // switcher icon and a visible bar; with no bottom bar it is always false, so the back icon
        // is used.
        setActionBarUpIndicator(bottomNavigationView != null && isTopLevel)
    }

    private fun setActionBarUpIndicator(
        showAsDrawerIndicator: Boolean) {
        // The delegate can be null, in which case neither icon is applied but the bar visibility
        // still changes.
        val toggleDelegate = activity.drawerToggleDelegate
        val upArrowDrawable =
            ContextCompat.getDrawable(activity,
                R.drawable.campus_switcher
            )

        // Tint the icon white; APIs < 21 use a color filter on the mutated drawable instead
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            upArrowDrawable?.setTint(ContextCompat.getColor(activity, R.color.white))
        }
        else{
            val upArrowColor =
                ContextCompat.getColor(activity,
                    R.color.white
                )
            upArrowDrawable?.mutate()?.setColorFilter(PorterDuffColorFilter(upArrowColor, PorterDuff.Mode.SRC_IN))
        }

        if (showAsDrawerIndicator) {
            // The 0 passes no content-description string resource for the indicator.
            toggleDelegate?.setActionBarUpIndicator(
                upArrowDrawable, 0
            )
            bottomNavigationView?.visibility = View.VISIBLE
        }
        else {

            // Any destination outside the bottom menu hides the bar, so it only appears on the
            // menu's own screens.
            bottomNavigationView?.visibility = View.GONE
            toggleDelegate?.setActionBarUpIndicator(
                ContextCompat.getDrawable(activity, R.drawable.back_button),
                0
            )
        }
    }
}
