/*
 * Exposes app settings as properties delegated to the Preferences base class through stringPref
 * and booleanPref, each bound to one storage key. Reading or assigning a property goes through its
 * delegate for that key. The groups hold a deep-link route and Firebase token, the selected
 * campus, community, team, customer, user and auth token, a parallel "Dev" set, a survey flag and
 * branding colors, images and text.
 */
package com.cytetor.coworks.util

import android.graphics.Color
import com.cytetor.coworks.data.core.BaseApplication

class CoworksPreferences : Preferences() {

    var deepLinkRoute: String? by stringPref("DEEP_LINK_ROUTE")
    var currentFirebaseIdToken: String? by stringPref("CURRENT_FIREBASE_ID_TOKEN", "null")

    var currentCampus: String? by stringPref("CURRENT_CAMPUS", "null")
    var currentCommunity: String? by stringPref("CURRENT_COMMUNITY", "null")
    var currentTeam: String? by stringPref("CURRENT_TEAM", "null")
    var currentCustomer: String? by stringPref("CURRENT_CUSTOMER", "null")
    var currentUser: String? by stringPref(BaseApplication.CURRENT_USER_STRING, "null")
    var currentToken: String? by stringPref(BaseApplication.TOKEN_STRING, null)

    var currentCampusDev: String? by stringPref("CURRENT_CAMPUS_DEV", "null")
    var currentCommunityDev: String? by stringPref("CURRENT_COMMUNITY_DEV", "null")
    var currentTeamDev: String? by stringPref("CURRENT_TEAM_DEV", "null")
    var currentCustomerDev: String? by stringPref("CURRENT_CUSTOMER_DEV", "null")
    /**
     * currentUserDev and currentTokenDev use the same keys as currentUser and currentToken, so
     * each pair shares one stored value.
     */
    var currentUserDev: String? by stringPref(BaseApplication.CURRENT_USER_STRING, "null")
    var currentTokenDev: String? by stringPref(BaseApplication.TOKEN_STRING, null)

    var surveyAvailable: Boolean by booleanPref("SURVEY_AVAILABLE", false)

    var colorPrimary: String? by stringPref("COLOR_PRIMARY", null)
    var colorSecondary: String? by stringPref("COLOR_SECONDARY", null)
    /**
     * Text colors default to white, while the primary and secondary colors default to null.
     */
    var colorTextPrimary: String? by stringPref("COLOR_TEXT_PRIMARY", "#FFFFFF")
    var colorTextSecondary: String? by stringPref("COLOR_TEXT_SECONDARY", "#FFFFFF")

    val colorPrimaryInt: Int
        get() {
            // Falls back to "#269796" when no primary color is stored. Color.parseColor throws
            // IllegalArgumentException on a malformed stored string, so this getter throws too.
            return if (colorPrimary != null) Color.parseColor(colorPrimary) else Color.parseColor("#269796")
        }

    var loginBackground: String? by stringPref("LOGIN_BACKGROUND_URL", null)
    var resourceHeader: String? by stringPref("RESOURCE_HEADER_URL", null)
    var appName: String? by stringPref("BRANDING_APP_NAME", null)
    var loginTagline: String? by stringPref("BRANDING_LOGIN_TAGLINE", null)

}
