/*
 * Covers the events list ana lands on after enter, the event detail, joining and leaving, external
 * registration and the account tab's own event list. openEvents stores the activity and the events
 * list in fields and waits for the expected row count, so each test calls it first. The seeded
 * events and the constants below let tests address cards by index. Some tests add generated events
 * to push the list past its first page of 20, and the assertions read both views and the fake
 * server's data and recorded calls.
 */
package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cytetor.coworks.ui.activities.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Community events, an event's detail, joining and leaving, external registration, my events. */
public class EventsTest extends AppTest {
    // The community's upcoming events by start: Yoga (join deadline passed), Lunch and Learn,
    // Design Meetup (1 of 20), Founders Breakfast (full), Hack Night (external registration).
    private static final int YOGA = 0, LUNCH = 1, MEETUP = 2, FOUNDERS = 3, HACK = 4;

    /**
     * Both set by openEvents and shared by the rest of the test.
     */
    private MainActivity main;
    private RecyclerView list;

    private void openEvents(String email, int count) {
        main = enter(email);
        list = main.findViewById(R.id.event_recycler_view);
        // Events come from the server after entering, so the row count is polled until it matches.
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each generated event belongs to community 1, starts 10 + i days from now in UTC and lasts an
     * hour with no attendees, so all sort after the five seeded ones; ids start at 100 and times
     * carry milliseconds and a numeric offset.
     */
    private void addEvents(int count) {
        JsonArray events = server.data.getAsJsonArray("events");
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        for (int i = 0; i < count; i++) {
            JsonObject event = new JsonObject();
            OffsetDateTime start = OffsetDateTime.now(ZoneOffset.UTC).plusDays(10 + i);
            event.addProperty("id", 100 + i);
            event.addProperty("community_id", 1);
            event.addProperty("name", "Office Hours " + i);
            event.addProperty("start_time", start.format(format));
            event.addProperty("end_time", start.plusHours(1).format(format));
            event.add("attendee_ids", new JsonArray());
            events.add(event);
        }
    }

    @Test
    public void communityEventsShowAsCardsPageOnAndRefresh() throws Exception {
        addEvents(22);
        // With 22 added events there are 27 upcoming, and only the first page of 20 appears at
        // first.
        openEvents("ana@example.com", 20);
        View meetup = row(list, MEETUP);
        assertEquals("Design Meetup", text(meetup, R.id.name));
        // The card date reads as an abbreviated month with a dot, the day, the year, a dash and a
        // 12-hour time.
        assertTrue(text(meetup, R.id.eventTimeSummary).matches("[A-Z][a-z]{2}\\. \\d{2}, \\d{4} - \\d{2}:\\d{2} [AP]M"));
        assertEquals("Lounge", text(meetup, R.id.eventLocationTitle));
        assertEquals("1/20 attendees", text(meetup, R.id.attendee_max_value));
        assertEquals("Board Room", text(row(list, FOUNDERS), R.id.eventLocationTitle));
        // A full event's button says Full, one past its join deadline says Closed, and an open one
        // says Join.
        assertEquals("Full", text(row(list, FOUNDERS), R.id.event_join_text));
        assertEquals("Closed", text(row(list, YOGA), R.id.event_join_text));
        assertEquals("Join", text(row(list, LUNCH), R.id.event_join_text));
        assertEquals(View.VISIBLE, row(list, HACK).findViewById(R.id.external_join_constraint).getVisibility());

        // Dragging the list loads the second page of 7, making 27.
        drag(list);
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        assertTrue(server.calls.contains("GET /api/v1/communities/1/events"));
        // Removes the location from server events index 0, which is Design Meetup, to check that a
        // refresh shows fresh data.
        server.data.getAsJsonArray("events").get(0).getAsJsonObject().remove("location");
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // A refresh drops back to the first page of 20, and the Meetup card now shows an empty
        // location.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("", text(row(list, MEETUP), R.id.eventLocationTitle));

        // After the refresh the list pages on again, and a page that failed is asked for again.
        server.failing = java.util.regex.Pattern.compile("GET /api/v1/communities/1/events");
        // This page request fails; the wait only lets the spinner stop before the pattern is
        // cleared and the next drag loads all 27.
        drag(list);
        waitFor(() -> !refresh.isRefreshing());
        server.failing = null;
        row(list, 0);
        drag(list);
        waitFor(() -> list.getAdapter().getItemCount() == 27);
    }

    @Test
    public void eventDetailShowsTheEventItsAttendeesAndLinks() {
        openEvents("ana@example.com", 5);
        tapRow(list, MEETUP);
        // Opening a card leads to the detail, whose attendee header shows the count over capacity
        // once it loads.
        waitFor(() -> shows(main, "Attendees (1/20)"));
        assertEquals(R.id.eventsDetailFragment, main.getNavController().getCurrentDestination().getId());
        // The description is loaded into a web view through loadDataWithBaseURL, so the check
        // searches the loaded data.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.textContent)).getLastLoadDataWithBaseURL().data.contains("Show and tell."));
        // The detail date differs from the card's: no year, two spaces before the start time, and
        // a start-to-end time range.
        assertTrue(text(main.getWindow().getDecorView(), R.id.eventTimeSummary).matches("[A-Z][a-z]{2} \\d{2}  \\d{2}:\\d{2} [AP]M - \\d{2}:\\d{2} [AP]M"));
        assertTrue(shows(main, "Lounge"));

        // The information link opens the event's page in the web view screen; going back returns
        // to the detail, where attendee rows open member profiles.
        main.findViewById(R.id.informationLinkContainer).performClick();
        settle(100);
        assertEquals("https://example.org/design-meetup", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        main.getNavController().navigateUp();
        settle(300);
        tapRow(main.findViewById(R.id.participantsRecyclerView), 0);
        settle(100);
        assertEquals(R.id.memberDetailFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, "Cara Smith"));
    }

    @Test
    public void eventWithoutDescriptionSaysSoAndShowsItsJoinDeadline() {
        openEvents("ana@example.com", 5);
        tapRow(list, YOGA);
        // Waits for the join-by label, which follows the attendee count on an event with a join
        // deadline.
        waitFor(() -> shows(main, "Join By:"));
        assertTrue(shows(main, "Attendees (0/10) | Join By:"));
        assertTrue(shows(main, "No Description"));
    }

    @Test
    public void joinOnACardThenLeaveOnTheDetail() {
        openEvents("ana@example.com", 5);
        // buttonLayout is the card's join control; tapping it sends the join and updates this
        // card's count to 1/12.
        row(list, LUNCH).findViewById(R.id.buttonLayout).performClick();
        waitFor(() -> "Joined Lunch and Learn.".equals(ShadowToast.getTextOfLatestToast()));
        // Server events index 5 is Lunch and Learn, whose attendee list now contains 1.
        assertTrue(server.data.getAsJsonArray("events").get(5).getAsJsonObject().getAsJsonArray("attendee_ids").toString().contains("1"));
        assertEquals("1/12 attendees", text(row(list, LUNCH), R.id.attendee_max_value));

        tapRow(list, LUNCH);
        waitFor(() -> shows(main, "Attendees (1/12)"));
        // The detail has its own join control, which here leaves the event and updates both the
        // header and the server record.
        main.findViewById(R.id.buttonLayout).performClick();
        waitFor(() -> "Unjoined Lunch and Learn.".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> shows(main, "Attendees (0/12)"));
        assertEquals("[]", server.data.getAsJsonArray("events").get(5).getAsJsonObject().getAsJsonArray("attendee_ids").toString());
    }

    @Test
    public void fullAndClosedEventsCannotBeJoined() {
        openEvents("ana@example.com", 5);
        // Tapping the Full and Closed buttons must send no attendee request at all, checked over
        // all recorded calls.
        row(list, FOUNDERS).findViewById(R.id.buttonLayout).performClick();
        row(list, YOGA).findViewById(R.id.buttonLayout).performClick();
        settle(300);
        assertFalse(server.calls.stream().anyMatch(call -> call.contains("/attendees")));
    }

    @Test
    public void externalRegistrationOpensItsPage() {
        openEvents("ana@example.com", 5);
        // An event with external registration opens its page in the web view screen, titled with
        // the event name and "Registration", instead of joining.
        row(list, HACK).findViewById(R.id.buttonLayout).performClick();
        settle(100);
        assertEquals(R.id.webviewFragment, main.getNavController().getCurrentDestination().getId());
        assertEquals("https://www.example.org/hack-night", shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Hack Night Registration", main.getToolbar().getTitle().toString());
    }

    @Test
    public void myEventsListsWhatIAttendOrCreatedAndOpensTheDetail() {
        openEvents("ana@example.com", 5);
        // The account tab has its own event list, filled from my_events.
        main.getNavController().navigate(R.id.accountBaseFragment);
        settle(300);
        RecyclerView mine = main.findViewById(R.id.event_recycler_view);
        waitFor(() -> mine.getAdapter().getItemCount() == 2);
        assertTrue(server.calls.contains("GET /api/v1/communities/1/my_events"));
        View ended = row(mine, 0);
        assertEquals("Winter Party", text(ended, R.id.name));
        // A past event shows no join control, and its image is tinted with the past-event color
        // using SRC_ATOP.
        assertEquals(View.GONE, ended.findViewById(R.id.buttonLayout).getVisibility());
        int past = ContextCompat.getColor(main, R.color.pastEventTranslucentFilter);
        assertEquals(new PorterDuffColorFilter(past, PorterDuff.Mode.SRC_ATOP), ((ImageView) ended.findViewById(R.id.eventImageview)).getColorFilter());
        assertEquals("Lunch and Learn", text(row(mine, 1), R.id.name));
        assertNotEquals(View.GONE, row(mine, 1).findViewById(R.id.buttonLayout).getVisibility());

        // Tapping a row in this list opens the same event detail as the events tab.
        tapRow(mine, 1);
        waitFor(() -> shows(main, "Attendees (0/12)"));
        assertEquals(R.id.eventsDetailFragment, main.getNavController().getCurrentDestination().getId());
    }
}
