package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.ui.activities.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Members, teams, search, a member's profile and a team's profile with its members. */
public class DirectoryTest extends AppTest {
    private MainActivity main;

    private RecyclerView directoryPage(int position, int count) {
        main = enter("ana@example.com");
        main.getNavController().navigate(R.id.directoryBaseFragment);
        settle(200);
        RecyclerView list = page(main, position).findViewById(R.id.directory_recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void membersShowTheirTitleOrRoleAndTeamAndPageOn() {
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
        RecyclerView members = directoryPage(0, 20);
        assertEquals("Ana Lopez", text(row(members, 0), R.id.name));
        assertEquals("Product Designer", text(row(members, 0), R.id.eventTimeSummary));
        assertEquals("@ Blue Ocean Studio", text(row(members, 0), R.id.member_company_name));
        assertEquals("Harbor Downtown Manager", text(row(members, 1), R.id.eventTimeSummary));
        assertEquals("Harbor Downtown Member", text(row(members, 3), R.id.eventTimeSummary));
        waitFor(() -> members.getAdapter().getItemCount() == 24);
    }

    @Test
    public void teamsShowNameAndShortDescription() {
        RecyclerView teams = directoryPage(1, 2);
        assertEquals("Blue Ocean Studio", text(row(teams, 0), R.id.name));
        assertEquals("A small product studio working on maps, ...", text(row(teams, 0), R.id.eventTimeSummary));
        assertEquals("The people who run the place.", text(row(teams, 1), R.id.eventTimeSummary));
    }

    @Test
    public void searchFiltersOnTheServerAndClearingRestoresTheList() {
        RecyclerView members = directoryPage(0, 4);
        SearchView search = (SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("oka", false);
        waitFor(() -> members.getAdapter().getItemCount() == 1);
        assertEquals("Ben Okafor", text(row(members, 0), R.id.name));
        search.setQuery("nobody", false);
        View empty = ((View) members.getParent().getParent()).findViewById(R.id.emptydataset_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, members.getAdapter().getItemCount());
        search.setQuery("", false);
        waitFor(() -> members.getAdapter().getItemCount() == 4);
    }

    @Test
    public void memberProfileShowsContactDetailsOrTheirAbsence() {
        server.data.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("email", "");
        RecyclerView members = directoryPage(0, 4);
        tapRow(members, 0);
        settle(100);
        assertEquals(R.id.memberDetailFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, "Ana Lopez"));
        assertTrue(shows(main, "ana@example.com"));
        assertTrue(shows(main, "555-0101"));
        assertTrue(shows(main, "Draws things."));

        main.getNavController().navigateUp();
        settle(300);
        RecyclerView again = page(main, 0).findViewById(R.id.directory_recycler_view);
        waitFor(() -> again.getAdapter().getItemCount() == 4);
        tapRow(again, 1);
        settle(100);
        assertEquals(View.GONE, main.findViewById(R.id.emailTextTV).getVisibility());
        TextView phone = main.findViewById(R.id.phoneTextTV);
        assertEquals("No phone number", phone.getText().toString());
        assertEquals(Typeface.ITALIC, phone.getTypeface().getStyle() & Typeface.ITALIC);
    }

    @Test
    public void teamProfileListsItsMembers() {
        RecyclerView teams = directoryPage(1, 2);
        tapRow(teams, 0);
        waitFor(() -> shows(main, "Members \u2022 2 People"));
        assertEquals(R.id.teamDetailFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, "hello@blueocean.example"));
        assertTrue(shows(main, "https://blueocean.example"));
        assertTrue(shows(main, "555-0200"));
        RecyclerView members = main.findViewById(R.id.membersRecyclerView);
        assertEquals(2, members.getAdapter().getItemCount());
        tapRow(members, 1);
        settle(100);
        assertEquals(R.id.memberDetailFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, "Cara Smith"));

        main.getNavController().navigateUp();
        main.getNavController().navigateUp();
        settle(300);
        RecyclerView again = page(main, 1).findViewById(R.id.directory_recycler_view);
        waitFor(() -> again.getAdapter().getItemCount() == 2);
        tapRow(again, 1);
        waitFor(() -> shows(main, "Members \u2022 1 Person"));
    }
}
