/*
 * Checks which screen the app routes to from its start: the sign-in screen without a stored
 * sign-in, main after the token is validated, the sign-in screen when the server refuses, and the
 * switcher when no community is chosen. It also covers the forced update dialog, route and
 * white-label deep links, and a link carrying both. Tests usually sign in with enter, edit or
 * reset the stub server's data, then restart, optionally with a link, and follow to the screen
 * reached. stored and user read shared preferences and the stub's user records.
 */
package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cytetor.coworks.data.core.BaseApplication;
import com.cytetor.coworks.ui.activities.LoginActivity;
import com.cytetor.coworks.ui.activities.MainActivity;
import com.cytetor.coworks.ui.activities.SplashActivity;
import com.cytetor.coworks.ui.activities.SwitcherActivity;
import com.cytetor.coworks.util.CoworksPreferences;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the app shows from its start: routing on the stored sign-in, update check, deep links. */
public class StartupTest extends AppTest {

    private String stored(String key) {
        return app().getSharedPreferences("coworks_preferences", 0).getString(key, null);
    }

    /**
     * Ids are one-based, so user(3), cara, reads index 2 of the stub's users array.
     */
    private JsonObject user(int id) {
        return server.data.getAsJsonArray("users").get(id - 1).getAsJsonObject();
    }

    @Test
    public void startWithoutSignInShowsSignInScreen() {
        start(SplashActivity.class);
        LoginActivity login = follow(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.email_sign_in_button).getVisibility());
    }

    @Test
    public void storedSignInIsValidatedAndGoesStraightIn() {
        enter("cara@example.com");
        String firstToken = stored(BaseApplication.TOKEN_STRING);
        restart(null);
        follow(MainActivity.class);
        assertTrue(server.calls.contains("GET /api/v1/auth/validate_token"));
        // Validation replaces the stored token, so its value after restart differs from the one
        // saved at sign-in.
        assertFalse(stored(BaseApplication.TOKEN_STRING).equals(firstToken));
        assertFalse(started().contains(SwitcherActivity.class.getName()));
    }

    @Test
    public void storedSignInTheServerRefusesLeadsToSignIn() throws Exception {
        enter("cara@example.com");
        // Marking cara inactive makes the validation at restart fail. The user lands on the
        // sign-in screen with the deactivation toast.
        user(3).addProperty("inactive", true);
        restart(null);
        follow(LoginActivity.class);
        assertEquals("Your account has been deactivated. Please contact your community manager.", ShadowToast.getTextOfLatestToast());

        enter("ana@example.com");
        // After the stub is reset, the stored token is refused. The stored value then reads as the
        // text "null", not as a missing key.
        server.reset();
        restart(null);
        follow(LoginActivity.class);
        assertEquals("null", stored(BaseApplication.TOKEN_STRING));
    }

    /**
     * The minimum version is set before sign-in so the version check sees it. Returns the latest
     * dialog, or null when none was shown.
     */
    private AlertDialog updateDialogFor(String minimumVersion) {
        server.data.getAsJsonObject("app_version").addProperty("minimum_version", minimumVersion);
        enter("cara@example.com");
        settle(300);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void olderAppMustUpdateToGoOn() {
        AlertDialog dialog = updateDialogFor("1.100.0");
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "New version available"));
        // The dialog cannot be dismissed. Its positive button opens an ACTION_VIEW on the default
        // store URL.
        assertFalse(shadowOf(dialog).isCancelable());
        started();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(BaseApplication.DEFAULT_STORE_URL, store.getDataString());
    }

    @Test
    public void currentAppIsNotAskedToUpdate() {
        assertNull(updateDialogFor("1.29.0"));
    }

    @Test
    public void routeLinkOpensEditProfileAfterSignIn() {
        enter("cara@example.com");
        restart(Uri.parse("coworks://open?route=/profile/edit"));
        MainActivity main = follow(MainActivity.class);
        assertEquals(R.id.editProfileBaseFragment, main.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void whiteLabelLinkBrandsSplashAndSignIn() {
        // community_id=1 leaves the app name unset. community_id=2 fetches that community's public
        // data, stores its primary colour and shows its name and tagline.
        restart(Uri.parse("coworks://open?community_id=1"));
        follow(LoginActivity.class);
        assertNull(new CoworksPreferences().getAppName());

        restart(Uri.parse("coworks://open?community_id=2"));
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(server.calls.contains("GET /api/v1/communities/2/public"));
        assertEquals("#8E24AA", stored("COLOR_PRIMARY"));
        assertTrue(shows(login, "Mill Yard"));
        assertTrue(shows(login, "Work among makers"));
        // A plain restart still shows Mill Yard, so the branding persists after the link is gone.
        assertTrue(shows(restart(null), "Mill Yard"));
    }

    @Test
    public void communityLinkThatCannotBeFetchedStillLeadsOn() {
        // Community 99 has no stub data, yet the app still reaches the sign-in screen.
        restart(Uri.parse("coworks://open?community_id=99"));
        follow(LoginActivity.class);
    }

    @Test
    public void linkWithCommunityAndRouteEntersOnce() {
        enter("cara@example.com");
        restart(Uri.parse("coworks://open?community_id=2&route=/profile/edit"));
        follow(MainActivity.class);
        settle(300);
        // A link with both a community and a route must start main only once and validate the
        // token only once.
        assertFalse(started().contains(MainActivity.class.getName()));
        assertEquals(1, server.calls.stream().filter("GET /api/v1/auth/validate_token"::equals).count());
    }

    @Test
    public void storedSignInWithoutCommunityOpensOnlyTheSwitcher() {
        // The current community is cleared after sign-in, so the restart opens the switcher and
        // never main.
        enter("ana@example.com").setCurrentCommunity(null);
        restart(null);
        SwitcherActivity switcher = follow(SwitcherActivity.class);
        assertTrue(shows(switcher, "Your Communities"));
        settle(300);
        assertFalse(started().contains(MainActivity.class.getName()));
    }
}
