/*
 * Exercises the Bookings tab and the My bookings page against the stub server. Tests seed bookings
 * directly into server.data with book before signing in. They steer the Bookings page fragment
 * through its own onDateSet and onTimeSet callbacks instead of opening pickers, and count room
 * fetches with roomCalls to tell a real reload from a skipped one. Several tests fix the Joda
 * clock at noon and restore it in finally, so past times stay past whenever the suite runs. Tests
 * without assertions rely on AppTest's @After check, which fails if the app threw after a slow
 * answer arrived for a screen that was already left.
 */
package com.cytetor.coworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.coworks.ui.activities.MainActivity;
import com.cytetor.coworks.ui.fragments.bookings.Bookings;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Rooms and equipment with their free times, the capacity banner, filters, booking, my bookings. */
public class BookingsTest extends AppTest {
    /**
     * Row positions of the three rooms in the list; room ids 1 and 2 passed to book land on the
     * first two rows.
     */
    private static final int BOARD_ROOM = 0, FOCUS_POD = 1, STUDIO = 2;
    /**
     * Midnight at the start of tomorrow in the local zone, computed once per test instance; slot
     * times are built by adding hours to it.
     */
    private final DateTime tomorrow = new DateTime().plusDays(1).withTimeAtStartOfDay();
    private MainActivity main;
    private Bookings bookings;
    private RecyclerView rooms;

    /**
     * Appends a booking straight to the stub's data, bypassing the app, so the next fetch sees the
     * room as taken.
     */
    private void book(int roomId, int userId, DateTime start, int minutes) {
        JsonObject booking = new JsonObject();
        // Ids start at 100 plus the list size, so with 4 bookings already stored, the new one gets
        // 104 and each later one is one higher.
        booking.addProperty("id", 100 + server.data.getAsJsonArray("bookings").size());
        booking.addProperty("room_id", roomId);
        booking.addProperty("user_id", userId);
        booking.addProperty("name", "Held");
        // Times carry milliseconds and the zone offset, in the form the stub and the app parse.
        booking.addProperty("start_time", start.toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")));
        booking.addProperty("end_time", start.plusMinutes(minutes).toString(DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")));
        server.data.getAsJsonArray("bookings").add(booking);
    }

    private int roomCalls() {
        // Matches the plain rooms request for campus 11 exactly, so capacity or other room
        // requests are not counted.
        return (int) server.calls.stream().filter(call -> call.equals("GET /api/v1/campuses/11/rooms")).count();
    }

    /** The Bookings tab with the rooms of tomorrow from 9:00 on. */
    private void openRoomsTomorrowAt9() {
        main = enter("ana@example.com");
        main.getNavController().navigate(R.id.bookingsFragment);
        settle(200);
        filterTomorrowAt9();
    }

    private void filterTomorrowAt9() {
        bookings = (Bookings) pageFragment(main, 0);
        rooms = bookings.requireView().findViewById(R.id.roomsRecyclerView);
        // Waits for the first load of all three rooms before changing filters, so the baseline
        // count below includes it.
        waitFor(() -> rooms.getAdapter().getItemCount() == 3);
        int calls = roomCalls();
        // DatePickerDialog months are zero-based while Joda's are one-based, hence the minus one.
        bookings.onDateSet(DatePickerDialog.newInstance(null), tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());
        // Each valid filter change should cause exactly one room fetch; waiting for loading to end
        // too keeps the next change from landing mid-load.
        waitFor(() -> roomCalls() == calls + 1 && !bookings.isLoading());
        bookings.onTimeSet(TimePickerDialog.newInstance(null, 9, 0, false), 9, 0, 0);
        waitFor(() -> roomCalls() == calls + 2 && !bookings.isLoading());
    }

    private List<String> pills(int room) {
        // The pills are the time buttons inside a room's row, read in display order.
        ViewGroup group = row(rooms, room).findViewById(R.id.buttonGroupLinearLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void roomsShowFreeTimesAroundTheirBookings() {
        // Board Room is taken from 10:00 to 11:00, so its pills jump from the 9:30 slot to 11:00.
        book(1, 2, tomorrow.plusHours(10), 60);
        // Focus Pod is taken for the whole day, so it has no pills and shows its no-availability
        // label.
        book(2, 2, tomorrow, 24 * 60);
        openRoomsTomorrowAt9();
        assertEquals("Board Room", ((TextView) row(rooms, BOARD_ROOM).findViewById(R.id.roomTitle)).getText().toString());
        assertEquals("Fits 10", ((TextView) row(rooms, BOARD_ROOM).findViewById(R.id.roomCapacityLabel)).getText().toString());
        List<String> board = pills(BOARD_ROOM);
        assertEquals("9:00 AM-9:30 AM", board.get(0));
        assertEquals("9:30 AM-10:00 AM", board.get(1));
        assertEquals("11:00 AM-11:30 AM", board.get(2));
        assertTrue(pills(FOCUS_POD).isEmpty());
        assertEquals(View.VISIBLE, row(rooms, FOCUS_POD).findViewById(R.id.noAvailabilityTV).getVisibility());
        assertEquals("Tomorrow", ((TextView) bookings.requireView().findViewById(R.id.calendarText)).getText().toString());

        TabLayout tabs = screen(main).requireView().findViewById(R.id.result_tabs);
        // The second tab lists equipment, which has no capacity, so its capacity label is hidden.
        assertEquals("Gear", tabs.getTabAt(1).getText().toString());
        RecyclerView gear = page(main, 1).findViewById(R.id.roomsRecyclerView);
        waitFor(() -> gear.getAdapter().getItemCount() == 1);
        assertEquals("Projector", ((TextView) row(gear, 0).findViewById(R.id.roomTitle)).getText().toString());
        assertEquals(View.GONE, row(gear, 0).findViewById(R.id.roomCapacityLabel).getVisibility());
    }

    @Test
    public void capacityBannerShowsTodaysStatusOnlyWhereTurnedOn() {
        // The banner reports today, so bookings are laid on today's date starting at midnight UTC,
        // 20 hours long in each of the three rooms.
        DateTime today = new DateTime(org.joda.time.DateTimeZone.UTC).withTimeAtStartOfDay();
        for (int room = 1; room <= 3; room++) {
            book(room, 2, today, 20 * 60);
        }
        main = enter("ana@example.com");
        main.getNavController().navigate(R.id.bookingsFragment);
        settle(200);
        View page = page(main, 0);
        waitFor(() -> shows(page, "% booked today."));
        int high = ContextCompat.getColor(main, R.color.capacityStatusHigh);
        // With every room mostly booked, the icon is tinted with the high-capacity colour.
        assertEquals(new PorterDuffColorFilter(high, PorterDuff.Mode.SRC_IN), ((ImageView) page.findViewById(R.id.capacity_icon_iv)).getColorFilter());

        main.logout();
        started();
        // Signs in again choosing campus row 1, whose requests go to campus 12, where the banner
        // is switched off and its status is never fetched.
        main = enter("ana@example.com", 0, 1);
        main.getNavController().navigate(R.id.bookingsFragment);
        settle(200);
        assertEquals(View.GONE, page(main, 0).findViewById(R.id.banner_linear_layout).getVisibility());
        assertFalse(server.calls.contains("GET /api/v1/campuses/12/rooms/capacity_status"));
    }

    @Test
    public void filtersReloadOnlyForANewValidChoice() {
        // The app's clock reads noon today, so a morning start lies in the past at any real hour.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(12, 0, 0, 0).getMillis());
        try {
            main = enter("ana@example.com");
            main.getNavController().navigate(R.id.bookingsFragment);
            settle(200);
            bookings = (Bookings) pageFragment(main, 0);
            rooms = bookings.requireView().findViewById(R.id.roomsRecyclerView);
            waitFor(() -> roomCalls() == 1 && !bookings.isLoading());

            // At a fixed noon, 11:00 today is in the past, so the time is refused with a toast.
            bookings.onTimeSet(TimePickerDialog.newInstance(null, 11, 0, false), 11, 0, 0);
            assertEquals("You cannot book in the past!", ShadowToast.getTextOfLatestToast());
            DateTime yesterday = new DateTime().minusDays(1);
            // Yesterday is refused as well; two toasts and no new fetch show that both choices
            // were dropped.
            bookings.onDateSet(DatePickerDialog.newInstance(null), yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
            assertEquals(2, ShadowToast.shownToastCount());
            settle(300);
            assertEquals(1, roomCalls());

            ((android.widget.Spinner) bookings.requireView().findViewById(R.id.lengthSpinner)).setSelection(3);
            waitFor(() -> roomCalls() == 2 && !bookings.isLoading());
            bookings.onTimeSet(TimePickerDialog.newInstance(null, 14, 0, false), 14, 0, 0);
            waitFor(() -> roomCalls() == 3 && !bookings.isLoading());
            // After the length change, the first pill of the third room spans one hour.
            assertEquals("2:00 PM-3:00 PM", pills(STUDIO).get(0));
            // Picking the same 14:00 again is not a new choice, so the count stays at three.
            bookings.onTimeSet(TimePickerDialog.newInstance(null, 14, 0, false), 14, 0, 0);
            settle(300);
            assertEquals(3, roomCalls());
            // Tapping the date text opens the date picker as a fragment under the tag checked
            // below.
            bookings.requireView().findViewById(R.id.calendarText).performClick();
            settle(100);
            assertTrue(bookings.getParentFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void roomDetailShowsTheRoomAndItsFreeTimes() {
        openRoomsTomorrowAt9();
        row(rooms, BOARD_ROOM).findViewById(R.id.roomImageView).performClick();
        settle(200);
        assertEquals(R.id.bookingDetailFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, "Fits 10 people"));
        // The detail header combines the chosen day and the 9:00 start in this exact format.
        assertTrue(shows(main, "Viewing availability at: " + tomorrow.toString("MMM dd") + " @ 09:00 AM"));
        assertTrue(shows(main, "Big table, big screen."));
        assertTrue(shows(main, "9:00 AM-9:30 AM"));

        main.getNavController().navigateUp();
        settle(300);
        RecyclerView gear = page(main, 1).findViewById(R.id.roomsRecyclerView);
        waitFor(() -> gear.getAdapter().getItemCount() == 1);
        row(gear, 0).findViewById(R.id.roomImageView).performClick();
        settle(200);
        assertTrue(shows(main, "HDMI only."));
        // Equipment detail hides the line that states how many people fit.
        assertEquals(View.GONE, main.findViewById(R.id.fits_text).getVisibility());
    }

    @Test
    public void bookingAFreeTimeStoresItAndAnOverlapIsRefused() {
        openRoomsTomorrowAt9();
        // Another user takes 9:00 on the server after the list has loaded, so the first pill on
        // screen is out of date.
        book(1, 3, tomorrow.plusHours(9), 30);
        ((ViewGroup) row(rooms, BOARD_ROOM).findViewById(R.id.buttonGroupLinearLayout)).getChildAt(0).performClick();
        settle(200);
        click(main, R.id.book_button);
        // The server refuses the overlap, and the app reports it naming the room.
        waitFor(() -> shows(main, "Board Room is already booked at that time."));

        main.getNavController().navigateUp();
        settle(300);
        // Reloading the filter drops the taken slot, so the first pill is now 9:30.
        filterTomorrowAt9();
        ((ViewGroup) row(rooms, BOARD_ROOM).findViewById(R.id.buttonGroupLinearLayout)).getChildAt(0).performClick();
        settle(200);
        assertEquals(R.id.bookingConfirmationFragment, main.getNavController().getCurrentDestination().getId());
        assertTrue(shows(main, tomorrow.toString("MMMM dd, yyyy")));
        assertTrue(shows(main, "9:30 AM - 10:00 AM"));
        assertTrue(shows(main, "30 minutes"));
        assertTrue(shows(main, "Ana Lopez's Booking"));
        click(main, R.id.book_button);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shows(main, "Booked room successfully!"));
        JsonArray stored = server.data.getAsJsonArray("bookings");
        JsonObject booking = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("Ana Lopez's Booking", booking.get("name").getAsString());
        // The stored booking is tagged with the android source.
        assertEquals("android", booking.get("source").getAsString());
        assertEquals(R.id.bookingsFragment, main.getNavController().getCurrentDestination().getId());
    }

    @Test
    public void myBookingsListUpcomingThenPastAndCancelFreesTheTime() {
        main = enter("ana@example.com");
        main.getNavController().navigate(R.id.accountBaseFragment);
        settle(300);
        RecyclerView mine = page(main, 1).findViewById(R.id.myBookingsRecyclerview);
        // My bookings is page 1 of the Account tab; the seed gives this user one upcoming booking
        // and one past booking, upcoming first.
        waitFor(() -> mine.getAdapter().getItemCount() == 2);
        assertEquals("Ana's sync", ((TextView) row(mine, 0).findViewById(R.id.booking_title_edittext)).getText().toString());
        assertEquals("Cancel Booking", ((TextView) row(mine, 0).findViewById(R.id.action_button)).getText().toString());
        assertEquals("Ana's review", ((TextView) row(mine, 1).findViewById(R.id.booking_title_edittext)).getText().toString());
        assertEquals("This booking is in the past.", ((TextView) row(mine, 1).findViewById(R.id.action_button)).getText().toString());
        // A past booking's button only explains itself and cannot be tapped.
        assertFalse(row(mine, 1).findViewById(R.id.action_button).isClickable());

        row(mine, 0).findViewById(R.id.action_button).performClick();
        waitFor(() -> shows(main, "Successfully cancelled booking."));
        // Cancelling removes the row on screen and the booking on the server.
        assertEquals(1, mine.getAdapter().getItemCount());
        assertFalse(server.data.getAsJsonArray("bookings").toString().contains("Ana's sync"));
    }

    private RecyclerView openMyBookings() {
        main = enter("ana@example.com");
        main.getNavController().navigate(R.id.accountBaseFragment);
        settle(300);
        return page(main, 1).findViewById(R.id.myBookingsRecyclerview);
    }

    @Test
    public void myBookingsThatFailToLoadStopLoading() throws Exception {
        // Every request for this campus's bookings fails, both on the first load and on refresh.
        server.failing = java.util.regex.Pattern.compile("GET /api/v1/campuses/11/my_bookings");
        openMyBookings();
        View mine = page(main, 1);
        waitFor(() -> "There was a problem getting your bookings!".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the spinner is hidden instead of turning forever.
        assertEquals(View.GONE, mine.findViewById(R.id.progressBar).getVisibility());
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout refresh = mine.findViewById(R.id.swipeRefreshLayout);
        ShadowToast.reset();
        pullToRefresh(refresh);
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        // A failed pull-to-refresh also clears the refreshing state and shows the error once.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void myBookingsAnsweredAfterLeavingAreDropped() {
        // The bookings answer is held back, so it arrives after the user has left the page; the
        // @After crash check is the assertion.
        server.slow = java.util.regex.Pattern.compile("GET /api/v1/campuses/11/my_bookings");
        openMyBookings();
        main.getNavController().navigate(R.id.directoryBaseFragment);
        settle(1500);
    }

    @Test
    public void cancelTappedWhileTheListChangesDoesNothing() {
        RecyclerView mine = openMyBookings();
        waitFor(() -> mine.getAdapter().getItemCount() == 2);
        View cancel = row(mine, 0).findViewById(R.id.action_button);
        // After notifyDataSetChanged, the held row has no known adapter position until the next
        // layout, so a tap in that gap must be ignored.
        mine.getAdapter().notifyDataSetChanged();
        cancel.performClick();
        settle(300);
        // No DELETE reached the server, so nothing was cancelled.
        assertFalse(server.calls.stream().anyMatch(call -> call.startsWith("DELETE")));
    }

    @Test
    public void bookingAnsweredAfterLeavingIsDropped() {
        openRoomsTomorrowAt9();
        ((ViewGroup) row(rooms, BOARD_ROOM).findViewById(R.id.buttonGroupLinearLayout)).getChildAt(0).performClick();
        settle(200);
        // The booking answer is delayed until after the user has gone back, so no dialog may
        // appear for the left screen.
        server.slow = java.util.regex.Pattern.compile("POST /api/v1/bookings");
        click(main, R.id.book_button);
        main.getNavController().navigateUp();
        settle(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void roomsReloadedWhileLoadingShowOnceAndLeavingDropsThem() throws Exception {
        // Room requests are slowed so that a pull-to-refresh lands while the first load is still
        // in flight.
        server.slow = java.util.regex.Pattern.compile("GET /api/v1/campuses/11/rooms.*");
        main = enter("ana@example.com");
        main.getNavController().navigate(R.id.bookingsFragment);
        settle(200);
        bookings = (Bookings) pageFragment(main, 0);
        rooms = bookings.requireView().findViewById(R.id.roomsRecyclerView);
        pullToRefresh(bookings.requireView().findViewById(R.id.swipeRefreshLayout));
        settle(1500);
        waitFor(() -> !bookings.isLoading());
        // Three rooms and not six shows that the overlapping loads did not both append their
        // results.
        assertEquals(3, rooms.getAdapter().getItemCount());

        // A second pull is answered only after leaving, which must not crash the app.
        pullToRefresh(bookings.requireView().findViewById(R.id.swipeRefreshLayout));
        main.getNavController().navigate(R.id.directoryBaseFragment);
        settle(1500);
    }

    @Test
    public void backToTodayWithAPastTimeSearchesTodayOnce() {
        // The app's clock reads noon today, so 9:00 today lies in the past.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(12, 0, 0, 0).getMillis());
        try {
            openRoomsTomorrowAt9();
            int calls = roomCalls();
            DateTime today = new DateTime();
            // Going back to today keeps the 9:00 time, which is past at noon; the app warns once
            // and still searches today exactly once.
            bookings.onDateSet(DatePickerDialog.newInstance(null), today.getYear(), today.getMonthOfYear() - 1, today.getDayOfMonth());
            assertEquals("You cannot book in the past!", ShadowToast.getTextOfLatestToast());
            waitFor(() -> !bookings.isLoading());
            settle(300);
            assertEquals(calls + 1, roomCalls());
            // The date label reads Today after the change.
            assertEquals("Today", ((TextView) bookings.requireView().findViewById(R.id.calendarText)).getText().toString());
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }
}
