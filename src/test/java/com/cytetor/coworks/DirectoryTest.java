/*
 * Exercises the directory tab: its members and teams pages, server-side search, paging after
 * failures, and the member and team profile screens. directoryPage signs in as ana, opens the
 * directory and waits for the page at the given position to hold the expected number of rows. It
 * stores the activity in main for later toolbar and navigation use, so each test calls it before
 * touching main. Tests change the fake server's data, or mark request patterns as failing or slow,
 * to reach error and late-response cases.
 */
package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytetor.coworks.ui.activities.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Members, teams, search, a member's profile and a team's profile with its members. */
public class DirectoryTest extends AppTest {
    /**
     * Set by directoryPage and read by the later steps of the same test for its toolbar,
     * navigation controller and views.
     */
    private MainActivity main;

    /**
     * Position 0 is the members page and 1 the teams page; rows load from the server after
     * navigation, so the count is polled, and with added guests a count of 20 means the first page
     * is in.
     */
    private RecyclerView directoryPage(int position, int count) {
        main = enter("ana@example.com");
        main.getNavController().navigate(R.id.directoryBaseFragment);
        settle(200);
        RecyclerView list = page(main, position).findViewById(R.id.directory_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Reads one labelled field of a row or screen; it fails with a cast error if the id is not a
     * TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays the list out short at its first row, then at its last, as a user scrolls to its end. */
    private static void scrollToEnd(RecyclerView list) {
        // Each pass measures and lays out the list at a fixed 1080 by 400 pixels, so the jump from
        // row 0 to the last row is a real scroll the list's paging can react to.
        for (int position : new int[]{0, list.getAdapter().getItemCount() - 1}) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 400);
        }
    }

    /**
     * Adds 20 members, ids 100 to 119, all on campus 11; with the four seeded members this makes
     * 24, which the app shows as a first page of 20 and a second of 4.
     */
    private void addGuests() {
        JsonArray users = server.data.getAsJsonArray("users");
        for (int i = 0; i < 20; i++) {
            JsonObject user = new JsonObject();
            user.addProperty("id", 100 + i);
            user.addProperty("first_name", "Guest");
            user.addProperty("last_name", "Number " + i);
            user.addProperty("type", "Member");
            user.add("campus_ids", new JsonArray());
            user.getAsJsonArray("campus_ids").add(11);
            users.add(user);
        }
    }

    @Test
    public void membersShowTheirTitleOrRoleAndTeamAndPageOn() {
        addGuests();
        RecyclerView members = directoryPage(0, 20);
        assertEquals("Ana Lopez", text(row(members, 0), R.id.name));
        // The eventTimeSummary field carries a member's job title when there is one and otherwise
        // the campus name plus role, as rows 1 and 3 show; the company gets an "@ " prefix.
        assertEquals("Product Designer", text(row(members, 0), R.id.eventTimeSummary));
        assertEquals("@ Blue Ocean Studio", text(row(members, 0), R.id.member_company_name));
        assertEquals("Harbor Downtown Manager", text(row(members, 1), R.id.eventTimeSummary));
        assertEquals("Harbor Downtown Member", text(row(members, 3), R.id.eventTimeSummary));
        // The second page of four then arrives without a scroll, bringing the total to 24.
        waitFor(() -> members.getAdapter().getItemCount() == 24);
    }

    @Test
    public void teamsShowNameAndShortDescription() {
        RecyclerView teams = directoryPage(1, 2);
        assertEquals("Blue Ocean Studio", text(row(teams, 0), R.id.name));
        // A long team description is cut short and ends in ", ...", while a short one shows in
        // full.
        assertEquals("A small product studio working on maps, ...", text(row(teams, 0), R.id.eventTimeSummary));
        assertEquals("The people who run the place.", text(row(teams, 1), R.id.eventTimeSummary));
    }

    @Test
    public void searchFiltersOnTheServerAndClearingRestoresTheList() {
        RecyclerView members = directoryPage(0, 4);
        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // Each query goes to the server rather than filtering loaded rows; "oka" matches only Ben
        // Okafor.
        search.setQuery("oka", false);
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        assertEquals("Ben Okafor", text(row(members, 0), R.id.name));
        search.setQuery("nobody", false);
        // The empty-state layout sits beside the list under its grandparent view and becomes
        // visible when a search finds no one.
        View empty = ((View) members.getParent().getParent()).findViewById(R.id.emptydataset_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, members.getAdapter().getItemCount());
        // An empty query brings back the unfiltered four members.
        search.setQuery("", false);
        waitFor(() -> members.getAdapter().getItemCount() == 4);
        search.setQuery("Ito", false);
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        assertEquals("Dan Ito", text(row(members, 0), R.id.name));
        // A member without a company shows an empty company field rather than a bare "@ ".
        assertEquals("", text(row(members, 0), R.id.member_company_name));
    }

    @Test
    public void pagingGoesOnAfterAFailedPageAndAfterAShortSearch() {
        addGuests();
        RecyclerView members = directoryPage(0, 20);
        SwipeRefreshLayout refresh = page(main, 0).findViewById(R.id.swipeRefreshLayout);
        // Marks requests for campus 11 members as failing, so the scroll to the end asks for page
        // two and gets an error toast; the refresh spinner must also stop.
        server.failing = Pattern.compile("GET /api/v1/campuses/11/users");
        scrollToEnd(members);
        waitFor(() -> "There was a problem getting members!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());
        server.failing = null;
        // With failures cleared, a second scroll asks for the page again and the list grows to 24.
        scrollToEnd(members);
        waitFor(() -> members.getAdapter().getItemCount() == 24);

        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("oka", false);
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        // Clearing the one-row search reloads only the first page of 20, and paging must still
        // work from there, so a scroll brings back all 24.
        search.setQuery("", false);
        waitFor(() -> members.getAdapter().getItemCount() == 20);
        scrollToEnd(members);
        waitFor(() -> members.getAdapter().getItemCount() == 24);
    }

    @Test
    public void onlyTheLatestSearchShowsAndLeavingDropsAPendingOne() throws Exception {
        RecyclerView members = directoryPage(0, 4);
        SwipeRefreshLayout refresh = page(main, 0).findViewById(R.id.swipeRefreshLayout);
        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // Slows campus 11 member requests so that a search and a pull-to-refresh overlap;
        // afterwards the list must hold the single "oka" result, so the refresh keeps the query.
        server.slow = Pattern.compile("GET /api/v1/campuses/11/users");
        search.setQuery("oka", false);
        waitFor(() -> !refresh.isRefreshing());
        pullToRefresh(refresh);
        settle(2500);
        assertEquals(1, members.getAdapter().getItemCount());

        // A slow search for "ana" is still pending when the user leaves for the events tab; no
        // assertion follows, so the test only needs the late answer during the 1500 ms settle to
        // cause no failure.
        search.setQuery("ana", false);
        main.getNavController().navigate(R.id.eventsFragment);
        settle(1500);
    }

    @Test
    public void memberProfileShowsContactDetailsOrTheirAbsence() {
        // Blanks the email of users index 1, which the second profile checked below lacks.
        server.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("email", "");
        RecyclerView members = directoryPage(0, 4);
        tapRow(members, 0);
        settle(100);
        assertEquals(R.id.memberDetailFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, "Ana Lopez"));
        assertTrue(shows(main, "ana@example.com"));
        assertTrue(shows(main, "555-0101"));
        assertTrue(shows(main, "Draws things."));

        // After going back, the list is looked up again and polled until its rows reload before
        // the next tap.
        main.getNavController().navigateUp();
        settle(300);
        RecyclerView again = page(main, 0).findViewById(R.id.directory_recycler_view);
        waitFor(() -> again.getAdapter().getItemCount() == 4);
        tapRow(again, 1);
        settle(100);
        // An empty email hides the email row entirely, while a missing phone shows placeholder
        // text in italics.
        assertEquals(View.GONE, main.findViewById(R.id.emailTextTV).getVisibility());
        TextView phone = main.findViewById(R.id.phoneTextTV);
        assertEquals("No phone number", phone.getText().toString());
        // Masks the style with ITALIC so the check holds whether or not bold is also set.
        assertEquals(Typeface.ITALIC, phone.getTypeface().getStyle() & Typeface.ITALIC);
    }

    @Test
    public void teamProfileListsItsMembers() {
        RecyclerView teams = directoryPage(1, 2);
        tapRow(teams, 0);
        // The header counts the team's members and switches between "People" and "Person"; it
        // appears once the team's members load from the server.
        waitFor(() -> shows(main, "Members \u2022 2 People"));
        assertEquals(R.id.teamDetailFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, "hello@blueocean.example"));
        assertTrue(shows(main, "https://blueocean.example"));
        assertTrue(shows(main, "555-0200"));
        RecyclerView members = main.findViewById(R.id.membersRecyclerView);
        assertEquals(2, members.getAdapter().getItemCount());
        // Team member rows open the same member profile screen as the directory.
        tapRow(members, 1);
        settle(100);
        assertEquals(R.id.memberDetailFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, "Cara Smith"));

        // Two steps back return to the teams page; team row 1 has one member, which checks the
        // singular label.
        main.getNavController().navigateUp();
        main.getNavController().navigateUp();
        settle(300);
        RecyclerView again = page(main, 1).findViewById(R.id.directory_recycler_view);
        waitFor(() -> again.getAdapter().getItemCount() == 2);
        tapRow(again, 1);
        waitFor(() -> shows(main, "Members \u2022 1 Person"));

        // Slows the request for team 1 members, opens the first team and leaves at once, so the
        // late member list arrives after the team profile is gone; the test only requires that
        // this causes no failure.
        server.slow = Pattern.compile("GET /api/v1/teams/1/users");
        main.getNavController().navigateUp();
        settle(300);
        tapRow(page(main, 1).findViewById(R.id.directory_recycler_view), 0);
        main.getNavController().navigateUp();
        settle(1500);
    }
}
