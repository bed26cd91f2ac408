/*
 * Subclasses Preferences and declares lastPlace as a property delegated to intPref().
 */
package com.cytetor.coworks.util

class KisiPreferences: Preferences() {

    var lastPlace by intPref()
}
