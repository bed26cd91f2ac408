/*
 * Drives the app through community and campus choice, the membership agreement screen and several
 * logout paths against a fake server whose data and recorded request headers the tests read back.
 * Each test signs in or enters as one seeded user, follows the activities the app starts and taps
 * views. It then checks the static current community and campus, the stored token, toasts or the
 * server's records. Calls to waitFor or settle give the app's requests time to be answered.
 */
package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.data.core.BaseApplication;
import com.cytetor.coworks.ui.activities.BaseActivity;
import com.cytetor.coworks.ui.activities.LoginActivity;
import com.cytetor.coworks.ui.activities.MainActivity;
import com.cytetor.coworks.ui.activities.MembershipAgreementActivity;
import com.cytetor.coworks.ui.activities.SwitcherActivity;
import com.cytetor.coworks.ui.activities.WebviewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Community and campus switch, the membership agreement gate, and logging out. */
public class ContextTest extends AppTest {

    @Test
    public void switcherListsCommunitiesThenCampusesAndScopesLaterCalls() {
        // Ana belongs to two communities, so after sign-in the main screen hands off to the
        // switcher, which opens on the community list.
        signIn("ana@example.com", PASSWORD);
        MainActivity main = follow(MainActivity.class);
        SwitcherActivity switcher = follow(SwitcherActivity.class);
        RecyclerView list = switcher.findViewById(R.id.recycler_view);
        assertTrue(shows(switcher, "Your Communities"));
        assertEquals(2, list.getAdapter().getItemCount());
        // Tapping row 1 picks the community with id 2 and turns the same list into that
        // community's campuses instead of closing the screen.
        tapRow(list, 1);
        assertTrue(shows(switcher, "Your Campuses"));
        assertEquals(2, BaseApplication.currentCommunity.getId().intValue());
        assertTrue(shows(switcher, "Mill Yard Main"));
        // Picking a campus closes the switcher; row 0 is campus 21.
        tapRow(list, 0);
        assertTrue(switcher.isFinishing());
        assertEquals(21, BaseApplication.currentCampus.getId().intValue());
        // Later requests carry the choice as active-campus-id and active-community-id headers, so
        // the test waits until the server has seen campus 21 before checking the community header.
        waitFor(() -> "21".equals(server.lastHeaders.get("active-campus-id")));
        assertEquals("2", server.lastHeaders.get("active-community-id"));

        // Clicks each image button in the toolbar, the one that reopens the switcher among them;
        // main then starts SwitcherActivity for a result with SWITCHING_COMMUNITIES set, so it
        // opens on communities again.
        for (int i = 0; i < main.getToolbar().getChildCount(); i++) {
            if (main.getToolbar().getChildAt(i) instanceof android.widget.ImageButton) {
                main.getToolbar().getChildAt(i).performClick();
            }
        }
        Intent again = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SwitcherActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra(BaseActivity.SWITCHING_COMMUNITIES, false));
    }

    @Test
    public void memberOfNoCommunityIsLoggedOut() {
        // Eve has no communities: sign-in reaches the main screen and is sent straight back to
        // login, and a restart does the same, this time with the toast checked.
        signIn("eve@example.com", PASSWORD);
        follow(MainActivity.class);
        follow(LoginActivity.class);
        restart(null);
        follow(LoginActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You don't belong to any communities"));
    }

    @Test
    public void agreementMustBeConfirmedOnceAfterItChanged() {
        enter("ben@example.com");
        MembershipAgreementActivity agreement = follow(MembershipAgreementActivity.class);
        // Confirming before the box is ticked only shows a toast and leaves the screen open.
        click(agreement, R.id.confirm_button);
        assertEquals("You must agree to the terms to continue", ShadowToast.getTextOfLatestToast());
        assertFalse(agreement.isFinishing());

        click(agreement, R.id.read_button);
        WebviewActivity read = follow(WebviewActivity.class);
        assertEquals("https://example.org/harbor/agreement", read.getIntent().getStringExtra("URL"));

        ((CheckBox) agreement.findViewById(R.id.checkBox)).performClick();
        click(agreement, R.id.confirm_button);
        waitFor(agreement::isFinishing);
        // Users index 1 is ben; a ticked confirm makes the server record a signed time on his
        // record, after which a restart goes straight to main without the agreement screen.
        assertTrue(server.data.getAsJsonArray("users").get(1).toString().contains("membership_agreement_signed_at"));

        restart(null);
        follow(MainActivity.class);
        assertFalse(started().contains(MembershipAgreementActivity.class.getName()));
    }

    @Test
    public void agreementScreenCanLogOut() {
        enter("ben@example.com");
        MembershipAgreementActivity agreement = follow(MembershipAgreementActivity.class);
        click(agreement, R.id.logout_text);
        follow(LoginActivity.class);
        // Logout leaves the literal text "null" under the token key rather than removing it, so
        // the check compares with the string "null" and not a missing value.
        assertEquals("null", app().getSharedPreferences("coworks_preferences", 0).getString(BaseApplication.TOKEN_STRING, null));
    }

    @Test
    public void profileMenuLogsOut() {
        MainActivity main = enter("cara@example.com");
        // The logout item lives in the account tab's toolbar menu, so the test navigates there and
        // lets the fragment settle before firing the item by id.
        main.getNavController().navigate(R.id.accountBaseFragment);
        settle(200);
        main.getToolbar().getMenu().performIdentifierAction(R.id.logout, 0);
        follow(LoginActivity.class);
        assertEquals("null", app().getSharedPreferences("coworks_preferences", 0).getString(BaseApplication.TOKEN_STRING, null));
    }

    @Test
    public void signInTheServerForgetsSendsBackToSignIn() throws Exception {
        MainActivity main = enter("cara@example.com");
        started();
        // Resetting the server makes it forget the signed-in user, so the next request, made by
        // opening the directory, is refused and the app returns to login.
        server.reset();
        main.getNavController().navigate(R.id.directoryBaseFragment);
        follow(LoginActivity.class);
    }

    @Test
    public void closingTheSwitcherAfterACommunityKeepsACampusOfIt() {
        enter("ana@example.com");
        // Opens the switcher straight on the community list, picks community 2, then closes it
        // without choosing a campus; the app still sets campus 21, a campus of that community.
        SwitcherActivity switcher = start(SwitcherActivity.class,
                new Intent(app(), SwitcherActivity.class).putExtra(BaseActivity.SWITCHING_COMMUNITIES, true));
        tapRow(switcher.findViewById(R.id.recycler_view), 1);
        click(switcher, R.id.close);
        assertEquals(2, BaseApplication.currentCommunity.getId().intValue());
        assertEquals(21, BaseApplication.currentCampus.getId().intValue());
    }

    @Test
    public void firstCommunityWithoutCampusesOpensAnEmptySwitcher() {
        // Gives cara (users index 2) an empty campus list, so after sign-in the switcher opens
        // with no rows.
        server.data.getAsJsonArray("users").get(2).getAsJsonObject().add("campus_ids", new com.google.gson.JsonArray());
        signIn("cara@example.com", PASSWORD);
        follow(MainActivity.class);
        SwitcherActivity switcher = follow(SwitcherActivity.class);
        assertEquals(0, ((RecyclerView) switcher.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
